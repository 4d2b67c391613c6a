/*
 * Plain JUnit tests of the model classes, with no Robolectric: species counts per category in
 * Botanico, the Cultivos list and its Java serialization, the short codes Luminaria produces for
 * Bluetooth, height conversion per lamp model and the daily figures from
 * DatosCultivo.Calcula_datos_cultivo. setUp fixes the time zone and builds a fresh Luminaria for
 * every test, so setters called in one test never reach another.
 */
package alrevel.com.igrow.modelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;

/** The model's own rules: categories, Bluetooth encodings, heights and the daily figures. */
public class ModeloTest {

    private Luminaria lum;

    @Before
    public void setUp() {
        // Luminaria takes a java.sql.Time, whose clock reading depends on the default time zone,
        // so the zone is fixed first.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        Especie rosa = new Especie(72, "Rosa", "Rose", "rosa", 3.5f, 2f, 1, 10, 14, 22, 'l', 10, 40);
        // the Luminaria MainActivity starts with
        lum = new Luminaria(72, rosa, 4, 18, new Time(25200000L), Luminaria.dutys.D50, -50, 'h', 'X',
                Luminaria.frecuencias.H01, Luminaria.modo_func.CPM1, false, Luminaria.EODmode.OFF,
                Luminaria.EONmode.OFF, Luminaria.MNPmode.OFF, Luminaria.UVChora.OFF, 0f, 1, 0,
                Luminaria.colores.ALL, 24, 100, 100, 100);
    }

    @Test
    public void botanicoCuentaPorRangoDeIndiceYBuscaPorIndice() {
        Botanico botanico = new Botanico();
        // Category follows the index: 72 and 76 count as flowers, 300 as a vegetable and 600 as a
        // spice, while 950 adds to the total only, which gives 5 against 2 + 1 + 1.
        for (int indice : new int[]{72, 76, 300, 600, 950}) {
            botanico.addEspecie(new Especie(indice, "e" + indice, "e" + indice, "rosa", 3f, 3f, 1, 10, 14, 22, 'l', 10, 40));
        }
        // A second Botanico must leave the first one's lists and counts as they were.
        new Botanico(); // otra pantalla que arranca
        assertEquals(5, botanico.getNum_especies());
        assertEquals(2, botanico.getNum_flores());
        assertEquals(1, botanico.getNum_vegs());
        assertEquals(1, botanico.getNum_especias());
        assertEquals(2, botanico.getEspeciesListFlores().size());
        assertEquals(300, botanico.getEspeciesListVeggies().get(0).getIndice());
        assertEquals(600, botanico.getEspeciesListEspecias().get(0).getIndice());
        assertEquals(300, botanico.getEspecieByIndex(300).getIndice());
        // An index with no species gives null.
        assertNull(botanico.getEspecieByIndex(5));
        // getEspecie takes a list position, not an index; position 2 is the third species added,
        // 300.
        assertEquals(300, botanico.getEspecie(2).getIndice());
    }

    @Test
    public void cultivosGuardaSuListaYLaEscribe() throws Exception {
        Cultivos cultivos = new Cultivos();
        cultivos.addCultivo(new CultivoExperimental(0, "Método 1", "", "", "", "", ""));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(cultivos);
        }
        // Building another Cultivos must not empty the first one's list.
        new Cultivos(); // como al volver a crear la pantalla
        assertEquals("Método 1", cultivos.getCultivo(0).getNombre());
        // The round trip through Java serialization must keep the method's name.
        Cultivos leidos = (Cultivos) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Método 1", leidos.getCultivo(0).getNombre());
    }

    @Test
    public void codificacionesBluetooth() {
        // With the percentages the Luminaria starts with the code is "rbf"; red 50, blue 0 and
        // white 10 turn it into "raf".
        assertEquals("rbf", lum.getString_BT_Colores());
        lum.setPercent_rojo(50);
        lum.setPercent_azul(0);
        lum.setPercent_blanco(10);
        assertEquals("raf", lum.getString_BT_Colores());

        String crecimiento = "", floracion = "";
        // One letter per mode, in the enum's declared order, with and without flowering; the first
        // and last modes give the same letter in both cases.
        for (Luminaria.modo_func modo : Luminaria.modo_func.values()) {
            lum.setModo(modo);
            lum.setFloracion(false);
            crecimiento += lum.getString_BT_modo();
            lum.setFloracion(true);
            floracion += lum.getString_BT_modo();
        }
        assertEquals("cpsvc", crecimiento);
        assertEquals("dqtwd", floracion);

        String frecuencias = "";
        for (Luminaria.frecuencias f : Luminaria.frecuencias.values()) {
            lum.setFrecuencia(f);
            frecuencias += lum.getString_BT_frecuencia() + " ";
        }
        // Each frequency is sent as three digits with leading zeros.
        assertEquals("001 002 005 010 ", frecuencias);

        String mnp = "";
        for (Luminaria.MNPmode m : Luminaria.MNPmode.values()) {
            lum.setMNP(m);
            mnp += lum.getString_BT_MNP() + " ";
        }
        // The five MNP modes map to only two codes.
        assertEquals("raa raa aaf raa aaf ", mnp);
    }

    @Test
    public void alturaEnCmSegunElModelo() {
        // The same height in cm gives a different step per model: 52 cm is step 3 on an S104 and 4
        // on a JANUS, while getAlturaInteger reads 50 for both.
        lum.setModelo("S104");
        lum.setAlturaCm(52);
        assertEquals(3, lum.getAltura());
        assertEquals(50, lum.getAlturaInteger());
        lum.setAlturaCm(130);
        assertEquals(17, lum.getAltura());

        lum.setModelo("JANUS");
        lum.setAlturaCm(52);
        assertEquals(4, lum.getAltura());
        assertEquals(50, lum.getAlturaInteger());
        lum.setAlturaCm(20);
        assertEquals(0, lum.getAltura());
    }

    @Test
    public void datosDelCultivoDeUnDiaFijo() {
        // PHOBOS at 50 cm, fixed light 06:00-18:00 on all channels, 20 mol programmed
        lum.setModo(Luminaria.modo_func.FIJO);
        // 20 mol are programmed, yet the computed day comes to 19.
        lum.setMoles_prog(20);
        Evento inicio = new Evento(Evento.tipo_evento.INICIO, 600);
        inicio.setModo('c');
        inicio.setModoFuncionamiento('c');
        inicio.setAllColors(true, true, true);
        inicio.setDuty(50);
        Evento apagado = new Evento(Evento.tipo_evento.APAGADO, 1800);
        apagado.setModo('c');
        apagado.setAllColors(false, false, false);
        apagado.setModo_funcionamiento(Evento.modo_f.APAGADO);
        List<Evento> eventos = new ArrayList<>();
        eventos.add(inicio);
        eventos.add(apagado);

        DatosCultivo datos = DatosCultivo.Calcula_datos_cultivo(lum, eventos);
        assertEquals(460, datos.getPPFD());
        assertEquals(19, datos.getMoles_dia());
        assertEquals(1215, datos.getConsumo());
        assertEquals(43201, datos.getSfr());
        // The calculation writes per-channel currents into the events, as the red current of
        // inicio shows afterwards.
        assertEquals(294.75f, inicio.getCorriente_mA_rojo(), 0.01f);
        // the same list again gives the same figures
        assertEquals(460, DatosCultivo.Calcula_datos_cultivo(lum, eventos).getPPFD());
    }
}

/*
 * Turns a luminaire and its list of daily events into a crop-lighting summary: peak PPFD, daily
 * moles, daily consumption and per-channel photoperiod seconds. Calcula_datos_cultivo first walks
 * the events to give each one a duration and lit seconds per channel. It then takes one of two
 * paths by model. For S104 and UVC106 it searches each event's drive current in 5 mA steps until
 * that event's share of the programmed moles is met. For any other model it derives one current
 * per channel from calibration data through Set_Corriente_Color. Both paths write results back
 * into the Evento objects before calcula_consumo_dia reads those event currents and seconds.
 */
package alrevel.com.igrow.modelo;

import java.util.List;

/**
 * Holds the results of one call to Calcula_datos_cultivo; the static methods do all the work and
 * build a new instance on each call.
 */
public class DatosCultivo {

    /**
     * Filled by Calcula_datos_cultivo through narrowing casts to short from long or float values;
     * PPFD is the computed micromoles per second and moles_dia is whole moles per day.
     */
    private short PPFD;
    private short moles_dia;
    private short consumo;
    /**
     * Only the non-S104 path copies the sums into these, and there they include the one second
     * each sum starts with; the S104 path leaves them at the 0 default.
     */
    private long sfr = 0;            //valor en segundos de fotoperiodo de canal rojo
    private long sfa = 0;            //valor en segundos de fotoperiodo de canal azul
    private long sfb = 0;            //valor en segundos de fotoperiodo de canal FR

    /**
     * Wavelengths in nanometres; L_ONDA_AZUL and L_ONDA_ROJO multiply the per-LED factors in the
     * S104 photon-flux formulas.
     */
    private static final int  L_ONDA_AZUL = 451;
    private static final int L_ONDA_NARANJA = 625;
    private static final int L_ONDA_ROJO = 660;
    private static final int L_ONDA_FR = 730;
    private static final int NUM_LEDS_FAR_RED = 6;

    /**
     * Channel selectors for Set_Corriente_Color; each value equals the calibration-table column
     * its case reads (0 red, 1 blue, 2 white/FR).
     */
    private static final int CANAL_ROJO = 0;
    private static final int CANAL_AZUL = 1;
    private static final int CANAL_BLANCO_FR = 2;

    /**
     * Per-mode current limits in mA. In the S104 path some of them bound the 5 mA search loops or
     * cap a stepped channel; in the other path the set picked by luminaire mode and floracion caps
     * the current that Set_Corriente_Color produces.
     */
    private static final float MAX_CORRIENTE_ROJO_FIJO = 500;           //mA - mA maximo para modo fijo
    private static final float MAX_CORRIENTE_ROJO_PULSANTE_FLORACION = 825;           //mA - mA maximo para modo pulsante floracion
    private static final float MAX_CORRIENTE_BLANCO_FR_PULSANTE_FLORACION = 550;           //mA - mA maximo para modo pulsante floracion
    private static final float MAX_CORRIENTE_AZUL_PULSANTE_FLORACION = 550;           //mA - mA maximo para modo pulsante floracion
    private static final float MAX_CORRIENTE_ROJO_FIJO_FLORACION = 540;           //mA - mA maximo para modo fijo floracion
    private static final float MAX_CORRIENTE_AZUL_FIJO = 450;           //mA - mA maximo para modo fijo
    private static final float MAX_CORRIENTE_AZUL_FIJO_FLORACION = 300;           //mA - mA maximo para modo fijo floracion
    private static final float MAX_CORRIENTE_BLANCO_FR_FIJO = 400;         //mA - mA maximo para modo fijo
    private static final float MAX_CORRIENTE_BLANCO_FR_FIJO_FLORACION =400;         //mA - mA maximo para modo fijo floracion
    private static final float MAX_CORRIENTE_ROJO_PULSANTE = 800;           //mA - mA maximo para modo pulsante
    private static final float MAX_CORRIENTE_AZUL_PULSANTE = 800;           //mA - mA maximo para modo pulsante
    private static final float MAX_CORRIENTE_BLANCO_FR_PULSANTE= 800;         //mA - mA maximo para modo pulsante

    /**
     * 825 also equals the calibration current of matriz_calibracion_825mA, and
     * MAX_CORRIENTE_ROJO_PULSANTE_ALTERNO is the scale Set_Corriente_Color uses for every channel,
     * not just red.
     */
    private static final float MAX_CORRIENTE_ROJO_PULSANTE_ALTERNO = 825;           //mA - mA maximo para modo pulsante alterno
    private static final float MAX_CORRIENTE_AZUL_PULSANTE_ALTERNO = 825;           //mA - mA maximo para modo pulsante alterno
    private static final float MAX_CORRIENTE_BLANCO_FR_PULSANTE_ALTERNO= 825;         //mA - mA maximo para modo pulsante alterno

    private static final float MAX_CORRIENTE_ROJO_PULSANTE_ALTERNO2 = 700;           //mA - mA maximo para modo pulsante alterno2
    private static final float MAX_CORRIENTE_AZUL_PULSANTE_ALTERNO2 = 700;           //mA - mA maximo para modo pulsante alterno2
    private static final float MAX_CORRIENTE_BLANCO_FR_PULSANTE_ALTERNO2= 700;         //mA - mA maximo para modo pulsante alterno2

    private static final float MAX_CORRIENTE_ROJO_PULSANTE_ALTERNO_FLORACION = 825;           //mA - mA maximo para modo pulsante alterno floracion
    private static final float MAX_CORRIENTE_AZUL_PULSANTE_ALTERNO_FLORACION = 825;           //mA - mA maximo para modo pulsante alterno floracion
    private static final float MAX_CORRIENTE_BLANCO_FR_PULSANTE_ALTERNO_FLORACION= 825;         //mA - mA maximo para modo pulsante alterno floracion

    private static final float MAX_CORRIENTE_ROJO_PULSANTE_ALTERNO2_FLORACION = 700;           //mA - mA maximo para modo pulsante alterno2 floracion
    private static final float MAX_CORRIENTE_AZUL_PULSANTE_ALTERNO2_FLORACION = 700;           //mA - mA maximo para modo pulsante alterno2 floracion
    private static final float MAX_CORRIENTE_BLANCO_FR_PULSANTE_ALTERNO2_FLORACION= 700;         //mA - mA maximo para modo pulsante alterno2 floracion

    /**
     * Each factor is scaled linearly by mA/350, then multiplied by LED count, wavelength and
     * 0.836/100 to give a channel's flux; at 350 mA red gives 0.45 × 80 × 660 × 0.836 / 100 ≈
     * 198.6 and blue 0.565 × 14 × 451 × 0.836 / 100 ≈ 29.8.
     */
    private static final float PRE_ROJO_350mA = 0.45F;          //pre 80 LEDS (serie) a 350mA
    private static final float PRE_AZUL_350mA = 0.565F;         //pre 14 LEDS (serie) a 350mA
    private static final float PRE_FR_350mA = 0.231f;            //pre 6 LEDS (serie) a 350mA

    /**
     * LED counts per series string; they multiply the red and blue flux terms in the S104 path.
     */
    private static final int NUM_LEDS_ROJOS = 80;
    private static final int NUM_LEDS_AZULES = 14;

    public short getPPFD() {
        return PPFD;
    }

    public void setPPFD(short PPFD) {
        this.PPFD = PPFD;
    }

    public short getMoles_dia() {
        return moles_dia;
    }

    public void setMoles_dia(short moles_dia) {
        this.moles_dia = moles_dia;
    }

    public short getConsumo() {
        return consumo;
    }

    public void setConsumo(short consumo) {
        this.consumo = consumo;
    }

    public long getSfr() {
        return sfr;
    }

    public void setSfr(long sfr) {
        this.sfr = sfr;
    }

    public long getSfa() {
        return sfa;
    }

    public void setSfa(long sfa) {
        this.sfa = sfa;
    }

    public long getSfb() {
        return sfb;
    }

    public void setSfb(long sfb) {
        this.sfb = sfb;
    }

    /**
     * Sets one channel's current on the luminaire from a target flux per lit second: target /
     * calibration entry at the luminaire's height × 825 mA, since the calibration gives flux at
     * 825 mA. The target is capped at 2500 first and the result raised to at least 285 mA; the
     * caller applies the mode's upper limit afterwards. Example: target 1000 against calibration
     * 2000 gives 1000 / 2000 × 825 = 412.5 mA, while target 300 gives 123.75 and is raised to 285.
     */
    private static void Set_Corriente_Color(Luminaria lum, long apr_moles_seg_color, int canal)
    {
        float apr_moles_seg2;

        if(apr_moles_seg_color > 2500)
            apr_moles_seg2 = 2500;
        else
            apr_moles_seg2 = apr_moles_seg_color;

        switch (canal)
        {
            case CANAL_ROJO:
                // The row index maps height in steps of 5 from 30: height 30 reads row 0 and 60
                // reads row 6, and a height between steps is truncated down by integer division.
                lum.corriente_mA_rojo = apr_moles_seg2 / lum.matriz_calibracion_825mA[(lum.getAlturaInteger() - 30) / 5][0] * MAX_CORRIENTE_ROJO_PULSANTE_ALTERNO;

                // The 285 mA floor matches the starting current of the S104 search loops.
                if(lum.corriente_mA_rojo < 285)
                    lum.corriente_mA_rojo = 285;

                break;

            case CANAL_AZUL:
                lum.corriente_mA_azul = apr_moles_seg2 / lum.matriz_calibracion_825mA[(lum.getAlturaInteger() - 30) / 5][1] * MAX_CORRIENTE_ROJO_PULSANTE_ALTERNO;

                if(lum.corriente_mA_azul < 285)
                    lum.corriente_mA_azul = 285;

                break;

            case CANAL_BLANCO_FR:
                lum.corriente_mA_blanco = apr_moles_seg2 / lum.matriz_calibracion_825mA[(lum.getAlturaInteger() - 30) / 5][2] * MAX_CORRIENTE_ROJO_PULSANTE_ALTERNO;

                if(lum.corriente_mA_blanco < 285)
                    lum.corriente_mA_blanco = 285;

                break;

        }
    }

    /**
     * Computes the crop summary for lum's event list, read in list order as one day, where each
     * event lasts until the next one's time. Events with hora -1 are skipped in the per-event
     * passes and in consumption. Besides returning a new object, it writes durations, lit seconds,
     * currents, micromoles and, for the alternating flowering modes, a duty of 63 into the events;
     * the non-S104 path also sets lum's three channel currents.
     */
    public static DatosCultivo Calcula_datos_cultivo(Luminaria lum, List<Evento> eventos)
    {
        // All four sums start at 1 instead of 0, so the later divisions by sft, sfr, sfa and sfb
        // never divide by zero when nothing is lit; each total carries one extra second.
        long sfa = 1;             //valor en segundos de fotoperiodo de canal azul
        long sfb = 1;             //valor en segundos de fotoperiodo de canal FR
        long sfr = 1;             //valor en segundos de fotoperiodo de canal rojo
        long sft = 1;             //valor en segundos de fotoperiodo total
        long ts_evento_diario;    //tiempo inicial del evento
        long te_evento_diario;    //tiempo final del evento
        long duracion_evento;
        Evento Evento_i;
        Evento Evento_sig;

        int i;

        double factor_altura; //Altura en metros multiplicada por 2 y por 0.839

        DatosCultivo DatosCultivoS;


        // The two model groups use the same formula except that the non-S104 lookup adds 0.05
        // before scaling; an entry of "60" in the S104 list gives 60 / 100 × 2 × 0.839 ≈ 1.007.
        // Only the S104 path reads factor_altura, dividing flux by its square.
        if((lum.getModelo().equals("S104")) || (lum.getModelo().equals("UVC106")))
            factor_altura = Integer.parseInt (Luminaria.ListaAlturas2SendS104 [lum.getAltura ()]) / 100.0 * 2 * 0.839;
        else
            factor_altura = (Integer.parseInt (Luminaria.ListaAlturas2SendJanus [lum.getAltura ()]) + 0.05f) / 100.0 * 2 * 0.839;

        // The first pass fills the per-event durations and lit seconds that both later paths read,
        // and it must finish first because every S104 event share divides by the complete sft.
        for(i = 0; i < eventos.size (); i++)
        {
            Evento_i = eventos.get (i);
            // Events with hora -1 are not touched here, so any durations and seconds they carried
            // from before stay as they were.
            if(Evento_i.getHora () != -1)
            {
                // The resets matter because the switch below adds onto the stored values; without
                // them a second call on the same events would double the seconds.
                Evento_i.setSegundos_fotoperiodo_rojo (0);
                Evento_i.setSegundos_fotoperiodo_azul (0);
                Evento_i.setSegundos_fotoperiodo_fr (0);
                Evento_i.setUmoles_evento (0);
                Evento_i.setUmoles_seg (0);

                // hora is HHMM: 730 gives 7 × 3600 + 30 × 60 = 27000 seconds after midnight.
                ts_evento_diario = Evento_i.getHora () / 100 * 60 * 60 + Evento_i.getHora () % 100 * 60;
                if((lum.getModelo().equals("S104")) || (lum.getModelo().equals("UVC106")))
                {
                    // This path has no wrap past midnight, so the events need ascending times for
                    // each duration to come out positive.
                    if(i == eventos.size () - 1)
                    {//Si es el ultimo evento se calcula hasta la media noche del mismo dia
                        te_evento_diario = 60 * 60 * 24;
                    }
                    else
                    {// Si no es el ultimo evento: se toma la hora del evento posterior
                        Evento_sig = eventos.get (i + 1);

                        te_evento_diario = Evento_sig.getHora () / 100 * 60 * 60 + Evento_sig.getHora () % 100 * 60;

                    }
                }
                else
                {
                    // In the other path the last event gets zero duration; both ends are zeroed so
                    // duracion_evento is 0.
                    if(i == eventos.size () - 1)
                    {//Si es el ultimo evento no se cuenta tiempo
                        te_evento_diario = 0;
                        ts_evento_diario = 0;
                    }
                    else
                    {// Si no es el ultimo evento: se toma la hora del evento posterior

                        Evento_sig = eventos.get (i + 1);

                        te_evento_diario = Evento_sig.getHora () / 100 * 60 * 60 + Evento_sig.getHora () % 100 * 60;

                        // A next time at or before this one counts as the next day: 2200 followed
                        // by 0600 runs from 79200 to 21600 + 86400 = 108000, which is 28800
                        // seconds, and equal times give a full 24 hours.
                        if(Evento_sig.getHora () <= Evento_i.getHora ())   //si el siguiente evento es menor que el actual, es del dia siguente
                            te_evento_diario = te_evento_diario + 24 * 3600;
                    }
                }

                // Stored for the S104 pass, which splits the mole target by each event's share of
                // sft.
                duracion_evento = te_evento_diario - ts_evento_diario;
                Evento_i.setSegundos_evento (duracion_evento);

                // Only events that light at least one channel add to sft, the divisor of each
                // event's share of the mole target.
                if(Evento_i.isColorAzul ()|| Evento_i.isColorRojo ()|| Evento_i.isColorFR ())  //Todos los colores
                    sft = sft + te_evento_diario - ts_evento_diario; //total del tiempo

                // Modes come in letter pairs that act the same here; each case adds an event's lit
                // seconds per selected channel. An unlisted mode adds no lit seconds, though its
                // time still counts in sft.
                switch (Evento_i.getModo ())
                {

                    case 'c': //Fijo
                    case 'd': //Fijo
                        if(Evento_i.isColorRojo ())
                            Evento_i.setSegundos_fotoperiodo_rojo (Evento_i.getSegundos_fotoperiodo_rojo () + (te_evento_diario - ts_evento_diario));
                        if(Evento_i.isColorAzul ())
                            Evento_i.setSegundos_fotoperiodo_azul (Evento_i.getSegundos_fotoperiodo_azul () + (te_evento_diario - ts_evento_diario));
                        if(Evento_i.isColorFR ())
                            Evento_i.setSegundos_fotoperiodo_fr (Evento_i.getSegundos_fotoperiodo_fr () + (te_evento_diario - ts_evento_diario));
                        break;

                    // Pulsing lights each selected channel for duty percent of the event in
                    // integer arithmetic: duty 50 over 3600 s gives 1800.
                    case 'p': //Pulsante
                    case 'q': //Pulsante
                        if(Evento_i.isColorRojo ())
                            Evento_i.setSegundos_fotoperiodo_rojo (Evento_i.getSegundos_fotoperiodo_rojo () + Evento_i.getDuty () * duracion_evento / 100);
                        if(Evento_i.isColorAzul ())
                            Evento_i.setSegundos_fotoperiodo_azul (Evento_i.getSegundos_fotoperiodo_azul () + Evento_i.getDuty () * duracion_evento / 100);
                        if(Evento_i.isColorFR ())
                            Evento_i.setSegundos_fotoperiodo_fr (Evento_i.getSegundos_fotoperiodo_fr () + Evento_i.getDuty () * duracion_evento / 100);
                        break;

                    // Alternating: red takes the duty share while blue and FR take the remainder;
                    // duty 63 over 3600 s gives red 2268 and blue 1332 after truncation.
                    case 's': //Pulsante alterno
                    case 't': //Pulsante alterno
                        if(Evento_i.isColorRojo ())
                            Evento_i.setSegundos_fotoperiodo_rojo (Evento_i.getSegundos_fotoperiodo_rojo () + Evento_i.getDuty () * duracion_evento / 100);
                        if(Evento_i.isColorAzul ())
                            Evento_i.setSegundos_fotoperiodo_azul (Evento_i.getSegundos_fotoperiodo_azul () + (100 - Evento_i.getDuty ()) * duracion_evento / 100);
                        if(Evento_i.isColorFR ())
                            Evento_i.setSegundos_fotoperiodo_fr (Evento_i.getSegundos_fotoperiodo_fr () + (100 - Evento_i.getDuty ()) * duracion_evento / 100);
                        break;

                    // In the second alternating mode red takes the duty share while blue and FR
                    // count the whole event.
                    case 'v': //Pulsante alterno2
                    case 'w': //Pulsante alterno2
                        if(Evento_i.isColorRojo ())
                            Evento_i.setSegundos_fotoperiodo_rojo (Evento_i.getSegundos_fotoperiodo_rojo () + Evento_i.getDuty () * duracion_evento / 100);
                        if(Evento_i.isColorAzul ())
                            Evento_i.setSegundos_fotoperiodo_azul (Evento_i.getSegundos_fotoperiodo_azul () + (te_evento_diario - ts_evento_diario));
                        if(Evento_i.isColorFR ())
                            Evento_i.setSegundos_fotoperiodo_fr (Evento_i.getSegundos_fotoperiodo_fr () + (te_evento_diario - ts_evento_diario));
                        break;

                    default:
                        break;
                }

                // Day totals per channel; the non-S104 path divides each channel's programmed
                // moles by these.
                sfr = sfr + Evento_i.getSegundos_fotoperiodo_rojo ();
                sfa = sfa + Evento_i.getSegundos_fotoperiodo_azul ();
                sfb = sfb + Evento_i.getSegundos_fotoperiodo_fr ();
            }
        }

        if((lum.getModelo().equals("S104")) || (lum.getModelo().equals("UVC106")))
        {
            float uM_evento;
            long U_moles_evento = 0;
            float I_rojo = 0;
            float I_azul = 0;
            // Programmed moles in micromoles, the unit every per-event amount uses in this path.
            float objetivo = lum.getMoles_prog () * 1000000;
            long moles_dia = 0;   //suma de moles redondeados de cada evento
            int corriente_rojo;
            int corriente_azul;
            int alcanzo_objetivo;
            Evento Evento_i_n;


            // The second pass sizes each timed event on its own; it relies on sft being complete
            // from the first pass.
            for(i = 0; i < eventos.size (); i++)
            {
                // Each event's target is objetivo × its seconds / sft, so with a 30 mol target, a
                // 21600 s event and sft 43201, the event must reach about 15,000,000 µmol.
                Evento_i_n = eventos.get (i);
                if(Evento_i_n.getHora () != -1)
                {
                    // Zeroing first means a channel the event doesn't light stays at 0 mA and adds
                    // nothing to the flux below.
                    Evento_i_n.setCorriente_mA_rojo (0);
                    Evento_i_n.setCorriente_mA_azul (0);
                    Evento_i_n.setCorriente_mA_fr (0);

                    //Parte del objetivo que corresponde a la duracion del evento
                    uM_evento = objetivo * Evento_i_n.getSegundos_evento () / sft;

                    // Se sube la corriente de 5 en 5 mA hasta alcanzar el objetivo o el maximo del modo
                    switch (Evento_i_n.getModo_funcionamiento ())
                    {
                        // Fixed mode: red and blue step together from 285 mA in 5 mA steps while
                        // red stays at or below 500, which is at most 44 tries; FR is held at 350
                        // mA and does not enter the flux. The loop stops on the first try that
                        // reaches the event target, and the event keeps that try's currents
                        // because the counters rise only after being stored.
                        case FIJO:
                            alcanzo_objetivo = 0;
                            corriente_rojo = 285;
                            corriente_azul = 285;

                            while((corriente_rojo <= MAX_CORRIENTE_ROJO_FIJO)&&(alcanzo_objetivo == 0))
                            {
                                if(Evento_i_n.isColorAzul ())
                                {
                                    // Blue is capped at 450 mA only when red is also lit; blue
                                    // alone follows the counter up to 500.
                                    if(Evento_i_n.isColorRojo () && corriente_azul > MAX_CORRIENTE_AZUL_FIJO)
                                        corriente_azul = (int)MAX_CORRIENTE_AZUL_FIJO;

                                    Evento_i_n.setCorriente_mA_azul (corriente_azul);
                                }

                                if(Evento_i_n.isColorRojo ())
                                    Evento_i_n.setCorriente_mA_rojo (corriente_rojo);

                                if(Evento_i_n.isColorFR ())
                                    Evento_i_n.setCorriente_mA_fr (350);


                                // At the loop's top, red 500 mA and blue 450 mA, these give about
                                // 283.8 and 38.3.
                                I_azul = (Evento_i_n.getCorriente_mA_azul () * PRE_AZUL_350mA / 350) * NUM_LEDS_AZULES * L_ONDA_AZUL * 0.836f / 100;
                                I_rojo = (Evento_i_n.getCorriente_mA_rojo () * PRE_ROJO_350mA/ 350) * NUM_LEDS_ROJOS * L_ONDA_ROJO * 0.836f / 100;

                                // Total flux over factor_altura squared, times seconds, cast to
                                // long after the multiply; with factor_altura ≈ 1.007, 228.5 over
                                // 1.014 is about 225 µmol/s, or about 811,000 µmol over an hour.
                                U_moles_evento = (long)((I_rojo + I_azul) / (factor_altura * factor_altura) * Evento_i_n.getSegundos_evento ());
                                if(uM_evento <= U_moles_evento)
                                    alcanzo_objetivo = 1;

                                corriente_azul += 5;
                                corriente_rojo += 5;
                            }
                            // If no try met the target, these are the values from the last try at
                            // the mode's top current.
                            Evento_i_n.setUmoles_evento (U_moles_evento);
                            Evento_i_n.setUmoles_seg ((long)((I_rojo + I_azul) / (factor_altura * factor_altura)));
                            // Rounds the event's micromoles to whole moles, half up, before
                            // adding: 12,600,000 adds 13 and 12,400,000 adds 12, so moles_dia is a
                            // sum of rounded parts.
                            moles_dia += ((U_moles_evento + 500000) / 1000000);

                            break;

                        // Flowering fixed mode: red steps to 540 mA and blue is capped at 300 mA
                        // whether or not red is lit.
                        case FIJO_FLORACION:
                            alcanzo_objetivo = 0;
                            corriente_rojo = 285;
                            corriente_azul = 285;

                            while((corriente_rojo <= MAX_CORRIENTE_ROJO_FIJO_FLORACION)&&(alcanzo_objetivo == 0))
                            {
                                if(corriente_azul > MAX_CORRIENTE_AZUL_FIJO_FLORACION)
                                    corriente_azul = (int)MAX_CORRIENTE_AZUL_FIJO_FLORACION;

                                if(Evento_i_n.isColorAzul ())
                                    Evento_i_n.setCorriente_mA_azul (corriente_azul);

                                if(Evento_i_n.isColorRojo ())
                                    Evento_i_n.setCorriente_mA_rojo (corriente_rojo);

                                if(Evento_i_n.isColorFR ())
                                    Evento_i_n.setCorriente_mA_fr (350);


                                I_azul = (Evento_i_n.getCorriente_mA_azul () * PRE_AZUL_350mA / 350) * NUM_LEDS_AZULES * L_ONDA_AZUL * 0.836f / 100;
                                I_rojo = (Evento_i_n.getCorriente_mA_rojo () * PRE_ROJO_350mA / 350) * NUM_LEDS_ROJOS * L_ONDA_ROJO * 0.836f / 100;

                                // Unlike FIJO, the rate is cast to long before multiplying by the
                                // seconds, so the per-second flux is truncated to a whole number
                                // first.
                                U_moles_evento = (long)((I_rojo + I_azul) / (factor_altura * factor_altura)) * (Evento_i_n.getSegundos_evento ());
                                if(uM_evento <= U_moles_evento)
                                    alcanzo_objetivo = 1;

                                corriente_azul += 5;
                                corriente_rojo += 5;
                            }
                            Evento_i_n.setUmoles_evento (U_moles_evento);
                            Evento_i_n.setUmoles_seg ((long)((I_rojo + I_azul) / (factor_altura * factor_altura)));
                            moles_dia += ((U_moles_evento + 500000) / 1000000);

                            break;

                        // The loop bound and blue cap are both 800 mA, so the two counters stay
                        // equal and each lit channel gets the same current on every try.
                        case PULSANTE:
                            alcanzo_objetivo = 0;
                            corriente_rojo = 285;
                            corriente_azul = 285;

                            while((corriente_rojo <= MAX_CORRIENTE_BLANCO_FR_PULSANTE)&&(alcanzo_objetivo == 0))
                            {
                                if(corriente_azul > MAX_CORRIENTE_AZUL_PULSANTE)
                                    corriente_azul = (int)MAX_CORRIENTE_AZUL_PULSANTE;

                                if(Evento_i_n.isColorAzul ())
                                    Evento_i_n.setCorriente_mA_azul(corriente_rojo);

                                if(Evento_i_n.isColorRojo ())
                                    Evento_i_n.setCorriente_mA_rojo(corriente_azul);

                                if(Evento_i_n.isColorFR ())
                                    Evento_i_n.setCorriente_mA_fr (350);


                                I_azul = (Evento_i_n.getCorriente_mA_azul () * PRE_AZUL_350mA / 350) * NUM_LEDS_AZULES * L_ONDA_AZUL * 0.836f / 100;
                                I_rojo = (Evento_i_n.getCorriente_mA_rojo () * PRE_ROJO_350mA / 350) * NUM_LEDS_ROJOS * L_ONDA_ROJO * 0.836f / 100;

                                // The truncated per-second flux is scaled by seconds and by duty
                                // percent: 1000 µmol/s for 3600 s at duty 50 gives 1,800,000.
                                U_moles_evento = (long)((I_rojo + I_azul) / (factor_altura * factor_altura)) * (Evento_i_n.getSegundos_evento ()) * Evento_i_n.getDuty () / 100;
                                if(uM_evento <= U_moles_evento)
                                    alcanzo_objetivo = 1;

                                corriente_azul += 5;
                                corriente_rojo += 5;
                            }
                            Evento_i_n.setUmoles_evento (U_moles_evento);
                            Evento_i_n.setUmoles_seg ((long)((I_rojo + I_azul) / (factor_altura * factor_altura)));
                            moles_dia += ((U_moles_evento + 500000) / 1000000);

                            break;

                        // Flowering pulsing: red steps to 825 mA with blue capped at 550 mA; the
                        // mole formula matches PULSANTE.
                        case PULSANTE_FLORACION:
                            alcanzo_objetivo = 0;
                            corriente_rojo = 285;
                            corriente_azul = 285;

                            while((corriente_rojo <= MAX_CORRIENTE_ROJO_PULSANTE_FLORACION)&&(alcanzo_objetivo == 0))
                            {
                                if(corriente_azul > MAX_CORRIENTE_AZUL_PULSANTE_FLORACION)
                                    corriente_azul = (int)MAX_CORRIENTE_AZUL_PULSANTE_FLORACION;

                                if(Evento_i_n.isColorAzul ())
                                    Evento_i_n.setCorriente_mA_azul (corriente_azul);

                                if(Evento_i_n.isColorRojo ())
                                    Evento_i_n.setCorriente_mA_rojo (corriente_rojo);

                                if(Evento_i_n.isColorFR ())
                                    Evento_i_n.setCorriente_mA_fr (350);


                                I_azul = (Evento_i_n.getCorriente_mA_azul () * PRE_AZUL_350mA / 350) * NUM_LEDS_AZULES * L_ONDA_AZUL * 0.836f / 100;
                                I_rojo = (Evento_i_n.getCorriente_mA_rojo () * PRE_ROJO_350mA / 350) * NUM_LEDS_ROJOS * L_ONDA_ROJO * 0.836f / 100;

                                U_moles_evento = (long)((I_rojo + I_azul) / (factor_altura * factor_altura)) * (Evento_i_n.getSegundos_evento ()) * Evento_i_n.getDuty () / 100;
                                if(uM_evento <= U_moles_evento)
                                    alcanzo_objetivo = 1;

                                corriente_azul += 5;
                                corriente_rojo += 5;
                            }
                            Evento_i_n.setUmoles_evento (U_moles_evento);
                            Evento_i_n.setUmoles_seg ((long)((I_rojo + I_azul) / (factor_altura * factor_altura)));
                            moles_dia += ((U_moles_evento + 500000) / 1000000);

                            break;

                        // Flowering variants force duty 63 onto the event, overwriting any stored
                        // duty, then run the normal alternating code; the first pass computed this
                        // event's lit seconds with the duty stored before this write.
                        case PULSANTE_ALTERNO2_FLORACION:
                            Evento_i_n.setDuty(63); //Ciclo de trabajo fijo en floracion
                            // continua como PULSANTE_ALTERNO2
                        case PULSANTE_ALTERNO2:
                            alcanzo_objetivo = 0;
                            corriente_rojo = 285;
                            corriente_azul = 285;

                            // Bounded by the blue counter at 700 mA with red capped at 700, so
                            // both counters stay equal over at most 84 tries.
                            while((corriente_azul <= 700)&&(alcanzo_objetivo == 0))
                            {
                                if(corriente_rojo > MAX_CORRIENTE_ROJO_PULSANTE_ALTERNO2)
                                    corriente_rojo = (int) MAX_CORRIENTE_ROJO_PULSANTE_ALTERNO2;

                                if(Evento_i_n.isColorAzul ())
                                    Evento_i_n.setCorriente_mA_azul (corriente_azul);

                                if(Evento_i_n.isColorRojo ())
                                    Evento_i_n.setCorriente_mA_rojo (corriente_rojo);

                                if(Evento_i_n.isColorFR ())
                                    Evento_i_n.setCorriente_mA_fr (350);

                                // Red flux counts for the duty share of the event and blue for the
                                // rest: with duty 63, 3600 s, red 200 and blue 30 after the height
                                // division, that is 200 × 2268 + 30 × 1332 = 493,560 µmol.
                                I_azul = (Evento_i_n.getCorriente_mA_azul () * PRE_AZUL_350mA / 350) * NUM_LEDS_AZULES * L_ONDA_AZUL * 0.836f / 100;
                                I_rojo = (Evento_i_n.getCorriente_mA_rojo () * PRE_ROJO_350mA / 350) * NUM_LEDS_ROJOS * L_ONDA_ROJO * 0.836f / 100;

                                //Rojo durante el ciclo de trabajo, azul durante el resto
                                U_moles_evento = (long)(I_rojo / (factor_altura * factor_altura) * Evento_i_n.getSegundos_evento () * Evento_i_n.getDuty () / 100.0
                                        + I_azul / (factor_altura * factor_altura) * Evento_i_n.getSegundos_evento () * (100 - Evento_i_n.getDuty ()) / 100.0);
                                if(uM_evento <= U_moles_evento)
                                    alcanzo_objetivo = 1;

                                corriente_azul += 5;
                                corriente_rojo += 5;
                            }
                            Evento_i_n.setUmoles_evento (U_moles_evento);
                            // umoles_seg is the red plus blue rate without duty weighting, and it
                            // is the value PPFD is later taken from.
                            Evento_i_n.setUmoles_seg ((long)((I_rojo + I_azul) / (factor_altura * factor_altura)));
                            moles_dia += ((U_moles_evento + 500000) / 1000000);

                            break;

                        // Same duty override as the ALTERNO2 flowering case.
                        case PULSANTE_ALTERNO_FLORACION:
                            Evento_i_n.setDuty(63); //Ciclo de trabajo fijo en floracion
                            // continua como PULSANTE_ALTERNO
                        case PULSANTE_ALTERNO:
                            alcanzo_objetivo = 0;
                            corriente_rojo = 285;
                            corriente_azul = 285;

                            // Bounded by the red counter at 825 mA with no cap on either channel,
                            // so up to 109 tries with equal currents on each lit channel.
                            while((corriente_rojo <= MAX_CORRIENTE_ROJO_PULSANTE_ALTERNO)&&(alcanzo_objetivo == 0))
                            {

                                if(Evento_i_n.isColorAzul ())
                                    Evento_i_n.setCorriente_mA_azul (corriente_rojo);

                                if(Evento_i_n.isColorRojo ())
                                    Evento_i_n.setCorriente_mA_rojo (corriente_azul);

                                if(Evento_i_n.isColorFR ())
                                    Evento_i_n.setCorriente_mA_fr (350);

                                I_azul = (Evento_i_n.getCorriente_mA_azul () * PRE_AZUL_350mA / 350) * NUM_LEDS_AZULES * L_ONDA_AZUL * 0.836f / 100;
                                I_rojo = (Evento_i_n.getCorriente_mA_rojo () * PRE_ROJO_350mA / 350) * NUM_LEDS_ROJOS * L_ONDA_ROJO * 0.836f / 100;

                                //Rojo durante el ciclo de trabajo, azul durante el resto
                                U_moles_evento = (long)(I_rojo / (factor_altura * factor_altura) * Evento_i_n.getSegundos_evento () * Evento_i_n.getDuty () / 100.0
                                        + I_azul / (factor_altura * factor_altura) * Evento_i_n.getSegundos_evento () * (100 - Evento_i_n.getDuty ()) / 100.0);
                                if(uM_evento <= U_moles_evento)
                                    alcanzo_objetivo = 1;

                                corriente_azul += 5;
                                corriente_rojo += 5;
                            }
                            Evento_i_n.setUmoles_evento (U_moles_evento);
                            Evento_i_n.setUmoles_seg ((long)((I_rojo + I_azul) / (factor_altura * factor_altura)));
                            moles_dia += ((U_moles_evento + 500000) / 1000000);
                            break;

                        // Other modes leave the event at 0 mA and 0 micromoles from the resets, so
                        // it adds nothing to moles_dia.
                        default:
                            break;
                    }
                }
            }

            // Starting at 0 means a list with no INICIO event, or none with a positive rate,
            // yields PPFD 0.
            long umoles_seg_maximo = 0;
            // PPFD is the highest umoles_seg among INICIO events only. The narrowing to short
            // below wraps values above 32767.
            for (Evento Evento_aux : eventos)  //El PPFD es el mayor umoles_seg de los eventos de inicio
                if ((Evento_aux.getUmoles_seg() > umoles_seg_maximo)&&(Evento_aux.getTipo() == Evento.tipo_evento.INICIO))
                    umoles_seg_maximo = Evento_aux.getUmoles_seg();

            DatosCultivoS = new DatosCultivo ();
            DatosCultivoS.setPPFD ((short)(umoles_seg_maximo));
            DatosCultivoS.setMoles_dia ((short) (moles_dia));
            // Consumption reads the currents stored in this pass and the lit seconds from the
            // first pass.
            DatosCultivoS.setConsumo (calcula_consumo_dia (eventos));

            return DatosCultivoS;
        }
        else
        {
            // Reparto de los moles programados segun la calibracion de cada canal a la altura de la fila 6
            long suma_calibracion = lum.matriz_calibracion_825mA[6][0] + lum.matriz_calibracion_825mA[6][1] + lum.matriz_calibracion_825mA[6][2];
            // Example: calibration 1000, 200 and 300 in row 6 sums to 1500; with percent_rojo 100,
            // red's share is 1000 / 1500 ≈ 0.667, and with every percent at 100 the three shares
            // add to 1.
            float total_calibracion = suma_calibracion;
            float proporcion_rojo = lum.matriz_calibracion_825mA[6][0] / total_calibracion * (lum.getPercent_rojo () / 100.0f);
            float proporcion_azul = lum.matriz_calibracion_825mA[6][1] / total_calibracion * (lum.getPercent_azul () / 100.0f);
            float proporcion_blanco = lum.matriz_calibracion_825mA[6][2] / total_calibracion * (lum.getPercent_blanco () / 100.0f);
            float max_rojo;
            float max_azul;
            float max_blanco;

            // Picks the caps for the luminaire mode: PULSANTE, CPM1 and CPM2 each have a normal
            // and a flowering set, and any other mode uses the fixed limits; the break inside each
            // if leaves the switch before the flowering assignments.
            switch (lum.getModo ())
            {
                case PULSANTE:
                    if(!lum.isFloracion ())
                    {
                        max_rojo = MAX_CORRIENTE_ROJO_PULSANTE;
                        max_azul = MAX_CORRIENTE_AZUL_PULSANTE;
                        max_blanco = MAX_CORRIENTE_BLANCO_FR_PULSANTE;
                        break;
                    }
                    max_rojo = MAX_CORRIENTE_ROJO_PULSANTE_FLORACION;
                    max_blanco = MAX_CORRIENTE_BLANCO_FR_PULSANTE_FLORACION;
                    max_azul = MAX_CORRIENTE_AZUL_PULSANTE_FLORACION;
                    break;

                case CPM1:
                    if(!lum.isFloracion ())
                    {
                        max_rojo = MAX_CORRIENTE_ROJO_PULSANTE_ALTERNO;
                        max_blanco = MAX_CORRIENTE_BLANCO_FR_PULSANTE_ALTERNO;
                        max_azul = MAX_CORRIENTE_AZUL_PULSANTE_ALTERNO;
                        break;
                    }
                    max_rojo = MAX_CORRIENTE_ROJO_PULSANTE_ALTERNO_FLORACION;
                    max_blanco = MAX_CORRIENTE_BLANCO_FR_PULSANTE_ALTERNO_FLORACION;
                    max_azul = MAX_CORRIENTE_AZUL_PULSANTE_ALTERNO_FLORACION;
                    break;

                case CPM2:
                    if(!lum.isFloracion ())
                    {
                        max_rojo = MAX_CORRIENTE_ROJO_PULSANTE_ALTERNO2;
                        max_azul = MAX_CORRIENTE_AZUL_PULSANTE_ALTERNO2;
                        max_blanco = MAX_CORRIENTE_BLANCO_FR_PULSANTE_ALTERNO2;
                        break;
                    }
                    max_rojo = MAX_CORRIENTE_ROJO_PULSANTE_ALTERNO2_FLORACION;
                    max_azul = MAX_CORRIENTE_AZUL_PULSANTE_ALTERNO2_FLORACION;
                    max_blanco = MAX_CORRIENTE_BLANCO_FR_PULSANTE_ALTERNO2_FLORACION;
                    break;

                default:
                    if(!lum.isFloracion ())
                    {
                        max_rojo = MAX_CORRIENTE_ROJO_FIJO;
                        max_azul = MAX_CORRIENTE_AZUL_FIJO;
                        max_blanco = MAX_CORRIENTE_BLANCO_FR_FIJO;
                        break;
                    }
                    max_rojo = MAX_CORRIENTE_ROJO_FIJO_FLORACION;
                    max_azul = MAX_CORRIENTE_AZUL_FIJO_FLORACION;
                    max_blanco = MAX_CORRIENTE_BLANCO_FR_FIJO_FLORACION;
                    break;
            }

            // Red target per lit second is round(share × programmed moles) in moles, times 1e6,
            // over sfr in integer division: share 0.667 of 30 mol rounds to 20, and 20,000,000 /
            // 36001 gives 555 µmol/s. With no red seconds sfr stays 1, so the helper's 2500 cap
            // applies. Its 285 floor runs before this cap and every cap is at least 300, so the
            // current ends between 285 mA and the cap.
            Set_Corriente_Color (lum, Math.round (proporcion_rojo * lum.getMoles_prog ()) * 1000000L / sfr, CANAL_ROJO);
            if(lum.corriente_mA_rojo > max_rojo)
                lum.corriente_mA_rojo = max_rojo;

            // Blue and white/FR follow the same steps with their own shares, sums and caps; the
            // white current is the one events get on their FR channel.
            Set_Corriente_Color (lum, Math.round (proporcion_azul * lum.getMoles_prog ()) * 1000000L / sfa, CANAL_AZUL);
            if(lum.corriente_mA_azul > max_azul)
                lum.corriente_mA_azul = max_azul;

            Set_Corriente_Color (lum, Math.round (proporcion_blanco * lum.getMoles_prog ()) * 1000000L / sfb, CANAL_BLANCO_FR);
            if(lum.corriente_mA_blanco > max_blanco)
                lum.corriente_mA_blanco = max_blanco;

            // PPFD de cada canal escalado desde la calibracion a 825 mA
            float PPFD_rojo = lum.corriente_mA_rojo / 825.0f * lum.matriz_calibracion_825mA[(lum.getAlturaInteger () - 30) / 5][0];
            // Each channel scales its calibration entry at the luminaire's own height row by
            // current/825, so 412.5 mA on an entry of 2000 gives 1000; the split above used row 6
            // whatever the height.
            float PPFD_azul = lum.corriente_mA_azul / 825.0f * lum.matriz_calibracion_825mA[(lum.getAlturaInteger () - 30) / 5][1];
            float PPFD_blanco = lum.corriente_mA_blanco / 825.0f * lum.matriz_calibracion_825mA[(lum.getAlturaInteger () - 30) / 5][2];
            // Each channel's PPFD times its lit seconds, summed and turned from micromoles into
            // moles: red alone at 500 for 36001 s gives about 18.0.
            long moles_dia = (long) ((sfr * PPFD_rojo + sfa * PPFD_azul + sfb * PPFD_blanco) / 1000000f);

            // The luminaire-wide currents are copied onto every event, including those with hora
            // -1, so that calcula_consumo_dia below sees them. This loop must stay before that
            // call.
            for (Evento Evento_aux : eventos)
            {
                if(Evento_aux.isColorRojo ())
                    Evento_aux.setCorriente_mA_rojo (lum.corriente_mA_rojo);
                if(Evento_aux.isColorAzul ())
                    Evento_aux.setCorriente_mA_azul (lum.corriente_mA_azul);
                if(Evento_aux.isColorFR ())
                    Evento_aux.setCorriente_mA_fr (lum.corriente_mA_blanco);
            }

            // Dividing by the share of the day the luminaire runs scales moles and consumption up
            // to a 24 hour basis: getDuracionDia 12 gives 0.5 and doubles both.
            float fraccion_dia = lum.getDuracionDia () / 24.0f;
            DatosCultivoS = new DatosCultivo ();
            DatosCultivoS.setMoles_dia ((short) (moles_dia / fraccion_dia));
            DatosCultivoS.setConsumo ((short) (calcula_consumo_dia (eventos) / fraccion_dia));
            // PPFD here sums the calibrated flux of all three channels, and unlike the S104 path
            // the lit-second totals are copied out.
            DatosCultivoS.setPPFD ((short) (PPFD_rojo + PPFD_azul + PPFD_blanco));
            DatosCultivoS.setSfr (sfr);
            DatosCultivoS.setSfa (sfa);
            DatosCultivoS.setSfb (sfb);

            return DatosCultivoS;
        }
    }

    /**
     * Returns a consumption figure from each timed event's channel currents and lit seconds. Red
     * mA-seconds are weighted 8, blue 2 and FR 1; the sum times 25 is converted per hour and
     * divided by 1000, 24 is added, and the result times 1.07 is divided by 0.9 above 100 or by
     * 0.85 otherwise. With nothing lit it returns (short)(24 × 1.07 / 0.85) = 30.
     */
    private static short calcula_consumo_dia(List<Evento> eventos)
    {

        Evento Evento_i;
        int i;
        float consumo_dia;

        // Calcular el consumo total de una luminaria en el dia
        consumo_dia = 0;

        for (i = 0; i < eventos.size(); i++) {
            Evento_i = eventos.get(i);
            // Events with hora -1 add nothing here, though the non-S104 path gave them currents.
            if (Evento_i.getHora() != -1) {
                consumo_dia += (Evento_i.getCorriente_mA_rojo() * 8 * Evento_i.getSegundos_fotoperiodo_rojo() +
                        Evento_i.getCorriente_mA_azul() * 2 * Evento_i.getSegundos_fotoperiodo_azul () +
                        Evento_i.getCorriente_mA_fr () * Evento_i.getSegundos_fotoperiodo_fr ()) * 25;
            }
        }

        // Example: one event with red at 500 mA for 3600 s gives 500 × 8 × 3600 × 25 =
        // 360,000,000, then / 3600 / 1000 = 100, plus 24 = 124; that is above 100, so 124 × 1.07 /
        // 0.9 ≈ 147.4 is returned as 147.
        consumo_dia = consumo_dia / 3600 / 1000 + 24;
        // The threshold is checked after the 24 is added, so only a lit part above 76 takes the
        // 0.9 divisor.
        if(consumo_dia > 100)
            return ((short) (consumo_dia * 1.07f / 0.9f)); //Eficiencia distinta por encima de 100
        else
            return ((short) (consumo_dia * 1.07f / 0.85f));
    }


}

/*
 * Holds one lamp's grow-light programme and device state as a serializable object, and turns parts
 * of it into the short fixed-width strings and index values the app exchanges with the device.
 * Most settings are plain fields with getters and setters. The enum-typed settings also accept an
 * int, which is used as an index into the enum's declaration order. Height is stored as a list
 * index whose meaning depends on the modelo string, so setAlturaCm, getAlturaInteger and the send
 * lists must agree on it. setMatrizCalibracion rescales a per-instance copy of the reference
 * calibration table from measured currents, and mismosParametros compares two programmes setting
 * by setting.
 */
package alrevel.com.igrow.modelo;

import alrevel.com.igrow.R;

import java.io.Serializable;
import java.sql.Time;
import java.util.Date;

public class Luminaria implements Serializable {

    // el de los cultivos ya guardados, para que se sigan cargando
    private static final long serialVersionUID = -5419214815019189090L;

    public static int MIN_DUR_DIA = 8;
    public static int MAX_DUR_DIA = 28;

    private int numEspecieSeleccionada;
    private Especie especieSeleccionada;

    public static int MIN_ALTURA = 30;
    public static int MAX_ALTURA = 115;

    /**
     * Holds an index into the height lists, not centimetres; 0 is the lowest entry of whichever
     * list the model uses.
     */
    private int altura = 0;

    public static int MIN_FOTOPERIODO = 6;
    public static int MAX_FOTOPERIODO = 24;
    private int fotoperiodo;
    private Time hora_inicio;
    private int duracionDia;

    private int percent_rojo;
    private int percent_blanco;
    private int percent_azul;
    public int percent_rojo_crec;

    public static int MIN_DUTY=20;
    private dutys duty;
    private colores coloresFijo;
    private int cultivoExp = -1;
    private int temperatura=0;
    private int moles_prog, moles_obt, consumo, ppfd;
    private float dosisUVC;
    private char calidad;
    private String hora;
    private frecuencias frecuencia=null;
    private char estado;
    private modo_func modo=null;
    private boolean linterna;
    private boolean floracion=false;
    private EODmode EOD=null;
    private EONmode EON=null;
    private MNPmode MNP=null;
    private UVChora UVCh=null;
    private int UVCfrec = 1;
    private String fwVersion=null;
    private String modelo=null;
    private String numSerie =null;
    private int modo_cultivo;

    /**
     * Display labels, 18 entries from 30 to 115 cm. They match ListaAlturas2SendJanus index by
     * index, while ListaAlturas2SendS104 has the same length but starts 5 cm higher, so index 0
     * means 30 cm on one list and 35 cm on the other.
     */
    public static String[] ListaAlturas = { "30 cm", "35 cm", "40 cm", "45 cm", "50 cm", "55 cm", "60 cm", "65 cm", "70 cm",
            "75 cm", "80 cm", "85 cm", "90 cm", "95 cm", "100 cm", "105 cm", "110 cm", "115 cm"};

    public static String[] ListaAlturas2SendS104 = { "035", "040", "045", "050", "055", "060", "065", "070", "075", "080",
            "085", "090", "095", "100", "105", "110", "115", "120"};

    public static String[] ListaAlturas2SendJanus = {"030", "035", "040", "045", "050", "055", "060", "065", "070", "075",
            "080", "085", "090", "095", "100", "105", "110", "115"};

    /**
     * Parallel to the dutys enum: index i holds the number getDutyNum returns for
     * dutys.values()[i], e.g. index 2 is "30" and D30.
     */
    public static String[] ListaDutys = {"20", "25", "30", "35", "40", "45", "50", "55", "60"};

    /**
     * Reference table of 18 rows by 3 columns. setMatrizCalibracion reads column 0 as red, 1 as
     * blue and 2 as white, and uses row 6 as the base from which every other row is scaled. Each
     * instance works on its own copy of these rows.
     */
    public static int[][] matriz_calibracion_JANUS ={
            {2400, 330, 87},
            {2000, 270, 65},
            {1690, 220, 55},
            {1350, 180, 40},
            {1100, 150, 32},
            {920, 120, 26},
            {750, 100, 22},
            {650, 85,  18},
            {550, 73,  16},
            {480, 63,  13},
            {420, 55,  12},
            {380, 50,  11},
            {330, 44,  10},
            {300, 39,  8},
            {270, 35,  7},
            {250, 32,  6},
            {220, 29,  6},
            {210, 26,  5}};

    public float corriente_mA_rojo;
    public float corriente_mA_azul;
    public float corriente_mA_blanco;
    public int[][] matriz_calibracion_825mA; // se recalcula en setMatrizCalibracion

    /**
     * Declaration order is part of the stored format here and in the other enums with int setters:
     * those setters pick a constant by ordinal, so inserting or reordering constants changes what
     * saved indices mean.
     */
    public enum dutys {
        D20, D25, D30, D35, D40, D45, D50, D55, D60;
    }

    public enum colores {
        ROJO, FR, ROJOFR, AZULFR, ALL
    }

    public enum frecuencias{
        H01, H02, H05, H1
    }

    public enum modo_func{
        FIJO, PULSANTE, CPM1, CPM2, NO_PROG;
    }
    /**
     * Copies each argument into its field without checks. numEspecie is stored as given, so unlike
     * in setEspecieSeleccionada it is not derived from especie, and the two can disagree. modelo
     * always starts as "PHOBOS", linterna as false and the three currents as 0, while hora,
     * temperatura, the moles, consumo, ppfd, fwVersion and numSerie keep their defaults until a
     * setter runs.
     */
    public Luminaria(int numEspecie, Especie especie, int altura, int fotoperiodo, Time hora_inic, dutys duty_ciclo, int cultivo_exp, char calidad_radiacion,
                     char estado, frecuencias frecuen, modo_func mode,boolean flor, EODmode dia, EONmode noche, MNPmode mnp, UVChora UVCh, float UVC, int UVCfrec, int cultiv_mode,
                     colores RGB_PWM, int duracion_dia, int percent_rojo,int percent_azul,int percent_blanco){
        numEspecieSeleccionada=numEspecie;
        this.especieSeleccionada=especie;
        this.altura = altura;
        this.fotoperiodo=fotoperiodo;
        this.hora_inicio=hora_inic;
        this.duty=duty_ciclo;
        this.cultivoExp=cultivo_exp;
        this.dosisUVC=UVC;
        this.calidad = calidad_radiacion;
        this.estado=estado;
        this.frecuencia=frecuen;
        this.modo =mode;
        this.floracion=flor;
        this.EOD =dia;
        this.EON =noche;
        this.MNP =mnp;
        this.UVCh=UVCh;
        this.UVCfrec = UVCfrec;
        this.modo_cultivo=cultiv_mode;
        this.coloresFijo=RGB_PWM;
        this.modelo="PHOBOS";
        this.linterna=false;
        this.duracionDia=duracion_dia;
        this.percent_azul=percent_azul;
        this.percent_blanco=percent_blanco;
        this.percent_rojo=percent_rojo;
        this.corriente_mA_rojo=0;
        this.corriente_mA_azul=0;
        this.corriente_mA_blanco=0;
        // copia propia, para que la calibracion no altere la matriz de referencia
        this.matriz_calibracion_825mA = new int[matriz_calibracion_JANUS.length][];
        for (int fila = 0; fila < matriz_calibracion_JANUS.length; fila++) {
            this.matriz_calibracion_825mA[fila] = matriz_calibracion_JANUS[fila].clone();
        }
    }

    /**
     * As with dutys, the int setters pick these constants by ordinal; for example setEOD(2) gives
     * FR10 and setUVCHora(3) gives Medianoche.
     */
    public enum EODmode{OFF, FR05, FR10, FR15, FR20, FR25, FR30};

    public enum EONmode{OFF, A05, A10, A15, A20, A25, A30};

    public enum MNPmode{OFF, RO05, FR05, RO10, FR10};

    public enum UVChora{OFF, Amanecer, Atardecer, Medianoche};


    public String getModelo(){
        return modelo;
    }
    public void setModelo(String modelo){
        this.modelo=modelo;
    }

    public Especie getEspecieSeleccionada() {
        return especieSeleccionada;
    }

    /**
     * Keeps numEspecieSeleccionada in step with the object by reading its index; a null especie
     * throws here.
     */
    public void setEspecieSeleccionada(Especie especieSel) {
        this.especieSeleccionada = especieSel;
        this.numEspecieSeleccionada=especieSel.getIndice();;
    }

    public int getNumEspecieSeleccionada() {
        return numEspecieSeleccionada;
    }

    public void setNumEspecieSeleccionada(int numEspecieSel) {
        this.numEspecieSeleccionada = numEspecieSel;
    }

    public char getEstado() {
        return estado;
    }

    public void setEstado(char estados) {
        this.estado = estados;
    }

    public boolean isLinterna() {
        return linterna;
    }

    public void setLinterna(boolean linterna_on) {
        linterna = linterna_on;
    }


    public int getAltura() {
        return altura;
    }

    /**
     * Takes a list index directly with no range check; setAlturaCm is the path that converts from
     * centimetres.
     */
    public void setAltura(int alt) {
        this.altura = alt; // en el indice
    }

    // convierte la altura en cm al indice de la lista del modelo
    public void setAlturaCm(int altura_cm) {
        // modelo must be non-null here. The S104 and UVC106 lists start at 35 cm, the others at 30
        // cm. Input is clamped first, then integer division floors to the lower 5 cm step: 52 cm
        // on the 30 cm list gives (52-30)/5 = 4, 10 cm is raised to 30 and gives 0, and 200 on the
        // S104 branch becomes 120 and gives 17, the last index.
        if(modelo.equals("S104") || modelo.equals("UVC106")){
            if(altura_cm<35)
                altura_cm = 35; // suelo
            else if(altura_cm>120)
                altura_cm=120;
            this.altura = (altura_cm-35)/5; // en el indice
        }else{
            if(altura_cm<30)
                altura_cm = 30; // suelo
            else if(altura_cm>115)
                altura_cm=115;
            this.altura = (altura_cm-30)/5;
        }
      
    }


    public int getFotoperiodo() {
        return fotoperiodo;
    }

    public void setFotoperiodo(int fot) {
        this.fotoperiodo = fot;
    }

    public int getDuracionDia() {
        return duracionDia;
    }

    public void setDuracionDia(int duracion_dia) {
        this.duracionDia=duracion_dia;
    }

    public Time getHora_inicio() {
        return hora_inicio;
    }


    public void setHora_inicio(Time ts) {
        this.hora_inicio = ts;
    }
    /**
     * Wraps the date's millisecond value in a new Time, so the stored value does not share the
     * caller's Date object.
     */
    public void setHora_inicio(Date d) {
        Time horaTime = new Time(0);
        horaTime.setTime(d.getTime());
        this.hora_inicio = horaTime;
    }


    public int getPercent_rojo() { return percent_rojo; }

    public void setPercent_rojo(int percent_rojo) { this.percent_rojo = percent_rojo;  }

    public int getPercent_blanco() { return percent_blanco; }

    public void setPercent_blanco(int percent_blanc) { this.percent_blanco = percent_blanc; }

    public int getPercent_azul() { return percent_azul; }

    public void setPercent_azul(int percent_az) { this.percent_azul = percent_az;  }


    public dutys getDuty() {
        return duty;
    }
    /**
     * Every constant has its own case, so the default of 60 is not reached by any of them; a null
     * duty throws NullPointerException from the switch.
     */
    public int getDutyNum() {
        switch(this.duty){
            case D20: return 20;
            case D25: return 25;
            case D30: return 30;
            case D35: return 35;
            case D40: return 40;
            case D45: return 45;
            case D50: return 50;
            case D55: return 55;
            case D60: return 60;
            default: return 60;
        }
    }
    /**
     * The index follows declaration order: 0 is D20 and 8 is D60; anything outside 0..8 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setDuty(int indice){
        this.duty = dutys.values()[indice]; // en el indice
    }
    public void setDuty(dutys t){
        this.duty = t;
    }

    public colores getColoresFijo() {
        return coloresFijo;
    }

    public void setColoresFijo(int indice){
        this.coloresFijo = colores.values()[indice]; // en el indice
    }
    public void setColoresFijo(colores t){
        this.coloresFijo = t;
    }


    public int getCultivoExp() {
        return cultivoExp;
    }

    public void setCultivoExp(int cultExp) {
        this.cultivoExp = cultExp; // en el indice
    }

    public int getTemperatura() { return temperatura; }

    public void setTemperatura(int temperat) {
        this.temperatura = temperat; // en el indice
    }


    public int getMoles_prog() {
        return moles_prog;
    }

    public void setMoles_prog(int molesprog) {
        this.moles_prog = molesprog;
    }

    public int getMoles_obt() {
        return moles_obt;
    }

    public void setMoles_obt(int molesobt) {
        this.moles_obt = molesobt;
    }

    public int getConsumo() {
        return consumo;
    }

    public void setConsumo(int cons) {
        this.consumo = cons;
    }


    public int getPpfd() {
        return ppfd;
    }

    public void setPpfd(int ppfd_num) {
        this.ppfd = ppfd_num;
    }

    public float getDosisUVC() {
        return dosisUVC;
    }

    public void setDosisUVC(float dosisUVC) {
        this.dosisUVC = dosisUVC;
    }

    public char getCalidad() {
        return calidad;
    }
    /**
     * Maps the quality letter to 0, 1 or 2; any other letter, including the char default, gives 0,
     * the same as 'l'.
     */
    public int getCalidadOrder() {
        switch(getCalidad()){
            case 'l': return 0;
            case 'm': return 1;
            case 'h': return 2;
        }
        return 0;
    }
    public void setCalidad(char calidad_rad) {
        this.calidad = calidad_rad;
    }
    /**
     * Only 0 and 1 map to 'l' and 'm'; every other value, negatives included, selects 'h', so
     * setCalidadOrder(7) followed by getCalidadOrder() returns 2.
     */
    public void setCalidadOrder(int calidad_rad) {
        if (calidad_rad == 0) {
            this.calidad = 'l';
        } else if (calidad_rad == 1){
            this.calidad = 'm';
        } else {
            this.calidad = 'h';
        }
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public frecuencias getFrecuencia() {
        return frecuencia;
    }

    /**
     * Each constant has a case, so the trailing return of 1 is not reached by any of them; a null
     * frecuencia throws from the switch.
     */
    public float getFrecuenciaValue() {
        switch(this.frecuencia){
            case H01: return 0.1f;
            case H02: return 0.2f;
            case H05: return 0.5f;
            case H1: return 1.0f;
        }
        return 1;
    }

    public void setFrecuencia(int indice){
        this.frecuencia = frecuencias.values()[indice]; // en el indice
    }
    public void setFrecuencia(frecuencias t){
        this.frecuencia = t;
    }

    public modo_func getModo() {
        return modo;
    }

    public void setModo(modo_func mode) {
        this.modo = mode;
    }


    public boolean isFloracion() {
        return floracion;
    }

    public void setFloracion(boolean flor) {
        this.floracion = flor;
    }


    public EODmode getEOD() {
        return EOD; }

    public void setEOD(EODmode dia) {
        this.EOD = dia; }

    public void setEOD(int indice){
        this.EOD = EODmode.values()[indice]; // en el indice
    }

    public EONmode getEON() {
        return EON; }

    public void setEON(EONmode noche) {
        this.EON = noche; }

    public void setEON(int indice){
        this.EON = EONmode.values()[indice]; // en el indice
    }

    public MNPmode getMNP() {
        return MNP; }

    public void setMNP(MNPmode mnp) {
        this.MNP = mnp; }

    public void setMNP(int indice){
        this.MNP = MNPmode.values()[indice]; // en el indice
    }

    public UVChora getUVCHora() {
        return UVCh; }

    public void setUVCHora(UVChora chora) {
        this.UVCh = chora; }

    public void setUVCHora(int indice){
        this.UVCh = UVChora.values()[indice]; // en el indice
    }

    public int getUVCfrec() { return UVCfrec; }

    public void setUVCfrec(int UVCfrec) { this.UVCfrec = UVCfrec; }

    /**
     * Left-pads the species index to three digits, e.g. 7 gives "007" and 42 gives "042"; indices
     * of 100 or more are returned as they are.
     */
    public String getStringEspecie() {
        if(especieSeleccionada.getIndice() <10){
            return "00"+String.valueOf(especieSeleccionada.getIndice());
        } else if(especieSeleccionada.getIndice() <100){
            return "0"+String.valueOf(especieSeleccionada.getIndice());
        }else{
            return String.valueOf(especieSeleccionada.getIndice());
        }
    }
    public String getNameEspecie() {
        return especieSeleccionada.getNombre();
    }

    /**
     * Pads to two digits for values under 10, e.g. 5 gives "05"; larger values are returned
     * unchanged.
     */
    public String getStringMolesProg() {
        if(this.getMoles_prog() <10){
            return "0"+String.valueOf(this.getMoles_prog());
        }else{
            return String.valueOf(this.getMoles_prog());
        }
    }


    public String getStringCultivoExp() {
        if(this.getCultivoExp() <10){
            return "0"+String.valueOf(this.getCultivoExp());
        }else{
            return String.valueOf(this.getCultivoExp());
        }
    }



    /**
     * Returns an Android string resource id for the quality letter, falling back to the same text
     * as 'm' for any other letter.
     */
    public int getStringCalidadResource() {
        switch(this.getCalidad()){
            case 'l': return R.string.aceptable;
            case 'm': return R.string.buena;
            case 'h': return R.string.excelente;
        }
        return R.string.buena;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public String getNumSerie() {
        return numSerie;
    }

    public void setNumSerie(String numSerie) {
        this.numSerie = numSerie;
    }

    /**
     * This reverses setAlturaCm for heights on a 5 cm step: index 3 gives 50 on both lists.
     */
    public int getAlturaInteger() {
        // Looks the stored index up in the send list for the current model and parses it. For
        // example, index 3 yields 50 on the S104/UVC106 list and 45 on the other list. A height
        // set through setAlturaCm comes back floored to its 5 cm step, so 52 returns 50 on either
        // list.
        if(modelo.equals("S104") || modelo.equals("UVC106")){
            return Integer.parseInt(ListaAlturas2SendS104[getAltura()]);
        }else {
            return Integer.parseInt(ListaAlturas2SendJanus[getAltura()]);
        }
    }

    public int getModo_cultivo() {
        return modo_cultivo;
    }

    public void setModo_cultivo(int modo_cultivo) {this.modo_cultivo = modo_cultivo; }

    /**
     * Compares the programmable settings one by one and returns at the first difference. The
     * species object is compared by reference and the start time by milliseconds, so both
     * instances need a non-null hora_inicio. Model, serial, firmware, linterna, estado, measured
     * values, currents and the calibration matrix are not compared.
     */
    public boolean mismosParametros(Luminaria p){
        if (p == null) {
            return false;
        }
        if ((this.numEspecieSeleccionada != p.numEspecieSeleccionada)) {
            return false;
        }
        if ((this.especieSeleccionada != p.especieSeleccionada)) {
            return false;
        }
        if ((this.altura != p.altura)) {
            return false;
        }
        if ((this.fotoperiodo != p.fotoperiodo)) {
            return false;
        }
        if ((this.duracionDia != p.duracionDia)) {
            return false;
        }
        if ((this.hora_inicio.getTime() != p.hora_inicio.getTime())) {
            return false;
        }
        if ((this.duty != p.duty)) {
            return false;
        }
        if ((this.coloresFijo != p.coloresFijo)) {
            return false;
        }
        if ((this.cultivoExp != p.cultivoExp)) {
            return false;
        }
        if ((this.dosisUVC != p.dosisUVC)) {
            return false;
        }
        if ((this.calidad != p.calidad)) {
            return false;
        }
        if ((this.frecuencia != p.frecuencia)) {
            return false;
        }
        if ((this.modo != p.modo)) {
            return false;
        }
        if ((this.floracion != p.floracion)) {
            return false;
        }
        if ((this.EOD != p.EOD)) {
            return false;
        }
        if ((this.EON != p.EON)) {
            return false;
        }
        if ((this.MNP != p.MNP)) {
            return false;
        }
        if ((this.UVCh != p.UVCh)) {
            return false;
        }
        if ((this.UVCfrec != p.UVCfrec)) {
            return false;
        }
        if ((this.modo_cultivo != p.modo_cultivo)) {
            return false;
        }
        if ((this.percent_rojo != p.percent_rojo)) {
            return false;
        }
        if ((this.percent_azul != p.percent_azul)) {
            return false;
        }
        if ((this.percent_blanco != p.percent_blanco)) {
            return false;
        }
        return true;
    }

    /**
     * Acts only when modelo is "JANUS"; for any other model the instance keeps its unscaled copy
     * of the reference table. Row 6 receives the three values, and every other row is scaled by
     * value / reference row 6 in integer arithmetic. Multiplying before dividing keeps precision
     * until the last step: red 825 gives row 0 = 2400*825/750 = 2640, and white 30 gives row 0 =
     * 87*30/22 = 118, truncated.
     */
    public void setMatrizCalibracion(int corrienteMA_rojo, int corrienteMA_azul, int corrienteMA_blanco){
        if (modelo.equals("JANUS")){
            // sin valor medido se usa la fila de referencia (indice 6)
            if (corrienteMA_rojo==0) corrienteMA_rojo=matriz_calibracion_JANUS[6][0];
            if (corrienteMA_azul==0) corrienteMA_azul=matriz_calibracion_JANUS[6][1];
            if (corrienteMA_blanco==0) corrienteMA_blanco=matriz_calibracion_JANUS[6][2];
            for (int i=0; i<18; i++){ // 18 filas de 3 colores
                if (i==6){
                    this.matriz_calibracion_825mA[i][0] = corrienteMA_rojo;
                    this.matriz_calibracion_825mA[i][1] = corrienteMA_azul;
                    this.matriz_calibracion_825mA[i][2] = corrienteMA_blanco;
                } else {
                    this.matriz_calibracion_825mA[i][0] = matriz_calibracion_JANUS[i][0]*corrienteMA_rojo/matriz_calibracion_JANUS[6][0] ;
                    this.matriz_calibracion_825mA[i][1] = matriz_calibracion_JANUS[i][1]*corrienteMA_azul/matriz_calibracion_JANUS[6][1] ;
                    this.matriz_calibracion_825mA[i][2] = matriz_calibracion_JANUS[i][2]*corrienteMA_blanco/matriz_calibracion_JANUS[6][2] ;
                }
            }
        }
    }


    /**
     * Builds three positions for red, blue and white. A channel with a positive percentage gets
     * 'r', 'b' or 'f', and zero or negative keeps 'a'; e.g. red 60, blue 0, white 10 gives "raf".
     * With all three at zero the result equals getString_BT_AllOFF.
     */
    public String getString_BT_Colores() {
        char[] colores = "aaa".toCharArray();
        if (percent_rojo > 0){
            colores[0] = 'r';
        }
        if (percent_azul > 0){
            colores[1] = 'b';
        }
        if (percent_blanco > 0){
            colores[2] = 'f';
        }
        return String.valueOf(colores);
    }

    /**
     * Picks one letter from the floracion flag and the mode. With floracion, FIJO, PULSANTE, CPM1
     * and CPM2 map to d, q, t and w, and NO_PROG falls out of the switch to the final 'd'. Without
     * it, PULSANTE, CPM1 and CPM2 map to p, s and v, and both FIJO and NO_PROG take the default
     * 'c'. A null modo throws from the switch.
     */
    public Character getString_BT_modo() {
        if (isFloracion()){
            switch(modo){
                case FIJO: return 'd';
                case PULSANTE: return 'q';
                case CPM1: return 't';
                case CPM2: return 'w';
            }
        } else {
            switch(modo){
                case PULSANTE: return 'p';
                case CPM1: return 's';
                case CPM2: return 'v';
                default: return 'c';
            }
        }
        return 'd';
    }

    /**
     * Encodes the frequency value times ten as three digits, matching getFrecuenciaValue: H05 is
     * 0.5 and is sent as "005", H1 is 1.0 and is sent as "010".
     */
    public String getString_BT_frecuencia() {
        switch(frecuencia){
            case H01:  return "001";
            case H02:  return "002";
            case H05: return "005";
            case H1: return  "010";
        }
        return  "010";
    }

    /**
     * Uses the same red/blue/white position layout as getString_BT_Colores: OFF gives red only,
     * FR05 and FR10 give white only, and RO05 and RO10, having no case, take the final "raa" like
     * OFF.
     */
    public String getString_BT_MNP() {
        switch(MNP){
            case OFF: return "raa";
            case FR05:
            case FR10:
                return "aaf";
        }
        return "raa";
    }
    public String getString_BT_AllOFF() {
        return "aaa";
    }
    /**
     * Fixed strings in the same three-position layout; they do not read the EOD or EON fields, so
     * the selected level does not change them.
     */
    public String getString_BT_EOD() {
        return "aaf";
    }
    public String getString_BT_EON() {
        return "abf";
    }
}

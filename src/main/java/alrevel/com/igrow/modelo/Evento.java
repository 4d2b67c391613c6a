/*
 * Holds one scheduled lighting event as a mutable bean. It stores the event's kind, an hour number
 * or an optional Calendar instant, a working mode and a duty value. It also stores per-colour
 * photoperiod seconds, currents in mA, micromole amounts and on/off flags for red, blue and
 * far-red. Instances sort through compareTo, which uses the Calendar when the receiver has one and
 * otherwise the integer hour. The working mode can be set directly as an enum or decoded from a
 * single-letter code, separately from the raw modo char.
 */
package alrevel.com.igrow.modelo;

import java.util.Calendar;

public class Evento implements Comparable<Evento>{

    /**
     * Seven labels, each exactly four characters long with trailing spaces as padding, so they
     * line up to the same width when printed next to each other.
     */
    public static String[] tag_evento = {"on  ","off ","eod ","eon ","mnp1","mnp2","newd"};

    /**
     * Null unless set by the three-argument constructor or setTime; whether it is null decides
     * which ordering compareTo applies.
     */
    private Calendar time;

    /**
     * Leaves time null, so events built this way are ordered purely by hora.
     */
    public Evento(tipo_evento tipo, int hora){
        this.tipo = tipo;
        this.hora = hora;
    }

    /**
     * Events built this way compare by their Calendar instant, and hora is kept only as data.
     */
    public Evento(tipo_evento tipo, Calendar time,int hora){
        this.tipo = tipo;
        this.time = time;
        this.hora = hora;
    }

    /**
     * The branch is chosen from this object's time alone. If it is set, the other event's time
     * goes to Calendar.compareTo, which throws NullPointerException when that time is null. If it
     * is null, the hora values are compared: hora 8 against hora 20 gives -1, and equal hours give
     * 0. A sorted collection should therefore hold events that are either all timed or all
     * untimed.
     */
    @Override
    public int compareTo(Evento value) {

        if(time!=null){
            return time.compareTo(value.time);
        }

        else{
            if(this.hora > value.hora){
                return  1;
            }
            else if (this.hora < value.hora){
                return -1;
            }
            else{
                return 0;
            }
        }
    }

    /**
     * Kinds of event, stored in tipo and assigned by both constructors.
     */
    public enum tipo_evento{
        INICIO,
        APAGADO,
        EOD,
        EON,
        MNP1,
        MNP2,
        UVC1,
        UVC2,
        NEWDAY,
        NEWUVC,
        NEWDAYOFF,
        ENDCICLE
    }

    private tipo_evento tipo;
    private int hora;

    public tipo_evento getTipo() {
        return tipo;
    }

    public void setTipo(tipo_evento tipo) {
        this.tipo = tipo;
    }

    public int getHora() {
        return hora;
    }

    public void setHora(int hora) {
        this.hora = hora;
    }

    public Calendar getTime() {
        return time;
    }

    public void setTime(Calendar time) {
        this.time = time;
    }

    private char numero;

    public char getNumero() {
        return numero;
    }

    public void setNumero(char numero) {
        this.numero = numero;
    }

    private char modo;
    private int duty;

    public enum modo_f{
        FIJO,
        FIJO_FLORACION,
        PULSANTE,
        PULSANTE_FLORACION,
        PULSANTE_MBF,
        PULSANTE_ALTERNO,
        PULSANTE_ALTERNO_FLORACION,
        PULSANTE_ALTERNO2,
        PULSANTE_ALTERNO2_FLORACION,
        APAGADO
    }

    /**
     * Null until one of its two setters runs, since neither constructor assigns it.
     */
    private modo_f modo_funcionamiento;

    public char getModo() {
        return modo;
    }

    /**
     * Stores the raw char only; it does not update modo_funcionamiento, which changes solely
     * through its own setters.
     */
    public void setModo(char modo) {
        this.modo = modo;
    }

    public int getDuty() {
        return duty;
    }

    public void setDuty(int duty) {
        this.duty = duty;
    }

    public modo_f getModo_funcionamiento() {
        return modo_funcionamiento;
    }

    public void setModo_funcionamiento(modo_f modo_funcionamiento) {
        this.modo_funcionamiento = modo_funcionamiento;
    }

    /**
     * Decodes a lowercase letter code into modo_f. Only the nine letters s, v, c, p, m, d, w, t
     * and q map to a working mode. Any other char, including an uppercase letter such as 'P',
     * falls to APAGADO. For example, 'p' gives PULSANTE while 'q' gives PULSANTE_FLORACION. The
     * modo char field is left untouched.
     */
    public void setModoFuncionamiento(char modo){
        switch (modo){
            case 's':
                this.modo_funcionamiento = modo_f.PULSANTE_ALTERNO;
                break;
            case 'v':
                this.modo_funcionamiento = modo_f.PULSANTE_ALTERNO2;
                break;
            case 'c':
                this.modo_funcionamiento = modo_f.FIJO;
                break;
            case 'p':
                this.modo_funcionamiento = modo_f.PULSANTE;
                break;
            case 'm':
                this.modo_funcionamiento = modo_f.PULSANTE_MBF;
                break;
            case 'd':
                this.modo_funcionamiento = modo_f.FIJO_FLORACION;
                break;
            case 'w':
                this.modo_funcionamiento = modo_f.PULSANTE_ALTERNO2_FLORACION;
                break;
            case 't':
                this.modo_funcionamiento = modo_f.PULSANTE_ALTERNO_FLORACION;
                break;
            case 'q':
                this.modo_funcionamiento = modo_f.PULSANTE_FLORACION;
                break;
            default:
                this.modo_funcionamiento = modo_f.APAGADO;
                break;
        }

    }

    private long segundos_fotoperiodo_rojo; //en caso de que sea fijo
    private long segundos_fotoperiodo_azul;
    private long segundos_fotoperiodo_fr;

    public long getSegundos_fotoperiodo_rojo() {
        return segundos_fotoperiodo_rojo;
    }

    public void setSegundos_fotoperiodo_rojo(long segundos) {
        this.segundos_fotoperiodo_rojo = segundos;
    }

    public long getSegundos_fotoperiodo_azul() {
        return segundos_fotoperiodo_azul;
    }

    public void setSegundos_fotoperiodo_azul(long segundos) {
        this.segundos_fotoperiodo_azul = segundos;
    }

    public long getSegundos_fotoperiodo_fr() {
        return segundos_fotoperiodo_fr;
    }

    public void setSegundos_fotoperiodo_fr(long segundos) {
        this.segundos_fotoperiodo_fr = segundos;
    }

    /**
     * Read and written only through its getter and setter; nothing in this class derives it from
     * the other durations.
     */
    private long segundos_evento; //en caso de que sea pulsante es el tiempo a mantenerlo encendido
    public long getSegundos_evento() {
        return segundos_evento;
    }

    public void setSegundos_evento(long segundos_evento) {
        this.segundos_evento = segundos_evento;
    }

    private long umoles_evento;
    private long umoles_seg;

    public long getUmoles_evento() {
        return umoles_evento;
    }

    public void setUmoles_evento(long umoles) {
        this.umoles_evento = umoles;
    }


    public long getUmoles_seg() {
        return umoles_seg;
    }

    public void setUmoles_seg(long umoles) {
        this.umoles_seg = umoles;
    }

    private float corriente_mA_rojo; //en caso de que sea fijo
    private float corriente_mA_azul;
    private float corriente_mA_fr;

    public float getCorriente_mA_rojo() {
        return corriente_mA_rojo;
    }

    public void setCorriente_mA_rojo(float corriente_mA_rojo) {
        this.corriente_mA_rojo = corriente_mA_rojo;
    }

    public float getCorriente_mA_azul() {
        return corriente_mA_azul;
    }

    public void setCorriente_mA_azul(float corriente_mA_azul) {
        this.corriente_mA_azul = corriente_mA_azul;
    }

    public float getCorriente_mA_fr() {
        return corriente_mA_fr;
    }

    public void setCorriente_mA_fr(float corriente_mA_fr) {
        this.corriente_mA_fr = corriente_mA_fr;
    }

    private boolean colorRojo;
    private boolean colorAzul;
    private  boolean colorFR;

    public boolean isColorRojo() {
        return colorRojo;
    }

    public void setColorRojo(boolean colorRojo) {
        this.colorRojo = colorRojo;
    }

    public boolean isColorAzul() {
        return colorAzul;
    }

    public void setColorAzul(boolean colorAzul) {
        this.colorAzul = colorAzul;
    }

    public boolean isColorFR() {
        return colorFR;
    }

    public void setColorFR(boolean colorFR) {
        this.colorFR = colorFR;
    }


    /**
     * Parameters run red, blue, far-red; the fields are independent, so the order of the
     * assignments does not change the result.
     */
    public void setAllColors(boolean colorRojo, boolean colorAzul,boolean colorFR){
        this.colorAzul = colorAzul;
        this.colorRojo = colorRojo;
        this.colorFR = colorFR;

    }

}

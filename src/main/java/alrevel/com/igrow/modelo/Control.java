/*
 * Holds the state of a controller with two relays plus temperature and humidity readings. Each
 * relay has an action code, a start and end time, a status, and temperature and humidity
 * thresholds, all kept as plain fields with getters, setters and fixed defaults.
 * setHistoticoTempHum decodes raw readings from a byte array into two 50-entry history arrays,
 * five at a time, and the register getters read them back by index.
 */
package alrevel.com.igrow.modelo;

import java.nio.ByteBuffer;

public class Control {

    private boolean connected;
    /**
     * Each relay stores an action code and a schedule start and end as hour and minute, defaulting
     * to 10:00 to 22:00.
     */
    private int accionRele1, Rele1InitHour, Rele1InitMinute, Rele1EndHour, Rele1EndMinute;
    private int accionRele2, Rele2InitHour, Rele2InitMinute, Rele2EndHour, Rele2EndMinute;
    private int statusRele1, statusRele2;
    /**
     * Each relay has two temperature thresholds and one humidity threshold, defaulting to 25 and
     * 40.
     */
    private int Rele1Temp, Rele1Temp2, Rele2Temp, Rele2Temp2;
    private int Rele1Hum, Rele2Hum;
    private byte grabar_datos;
    private float temperatura, humedad;

    /**
     * Fifty readings each, filled in blocks of five by setHistoticoTempHum; valid indices for the
     * register getters are 0 to 49.
     */
    private float[] HistoticoTemp, HistoticoHum;

    /**
     * Ecosystem Control constructor
     * Default values of the controller parameters.
     */
    public Control(boolean connected){

        this.connected = connected;

        accionRele1 = 3;
        Rele1InitHour = 10;
        Rele1InitMinute = 0;
        Rele1EndHour = 22;
        Rele1EndMinute = 0;

        accionRele2 = 3;
        Rele2InitHour = 10;
        Rele2InitMinute = 0;
        Rele2EndHour = 22;
        Rele2EndMinute = 0;

        statusRele1 = 0;
        statusRele2 = 0;

        Rele1Temp =25;
        Rele1Temp2 = 25;
        Rele2Temp = 25;
        Rele2Temp2 = 25;

        Rele1Hum = 40;
        Rele2Hum = 40;

        grabar_datos = 0;

        // Starting readings, kept until setTemperatura or setHumedad overwrites them.
        temperatura = -45.0f;
        humedad = -1.0f;

        HistoticoTemp = new float[50];
        HistoticoHum = new float[50];
    }


    /**
     * Get and Set methods of iGrow Control variables
     */
    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public int getRele1InitHour() {
        return Rele1InitHour;
    }

    public void setRele1InitHour(int Rele1InitHour) {
        this.Rele1InitHour = Rele1InitHour;
    }

    public int getRele1InitMinute() {
        return Rele1InitMinute;
    }

    public void setRele1InitMinute(int Rele1InitMinute) {
        this.Rele1InitMinute = Rele1InitMinute;
    }

    public int getRele1EndHour() {
        return Rele1EndHour;
    }

    public void setRele1EndHour(int Rele1EndHour) {
        this.Rele1EndHour = Rele1EndHour;
    }

    public int getRele1EndMinute() {
        return Rele1EndMinute;
    }

    public void setRele1EndMinute(int Rele1EndMinute) {
        this.Rele1EndMinute = Rele1EndMinute;
    }

    public int getRele2InitHour() {
        return Rele2InitHour;
    }

    public void setRele2InitHour(int Rele2InitHour) {
        this.Rele2InitHour = Rele2InitHour;
    }

    public int getRele2InitMinute() {
        return Rele2InitMinute;
    }

    public void setRele2InitMinute(int Rele2InitMinute) {
        this.Rele2InitMinute = Rele2InitMinute;
    }

    public int getRele2EndHour() {
        return Rele2EndHour;
    }

    public void setRele2EndHour(int Rele2EndHour) {
        this.Rele2EndHour = Rele2EndHour;
    }

    public int getRele2EndMinute() {
        return Rele2EndMinute;
    }

    public void setRele2EndMinute(int Rele2EndMinute) {
        this.Rele2EndMinute = Rele2EndMinute;
    }

    public int getAccionRele1() {
        return accionRele1;
    }

    public void setAccionRele1(int accionRele1) {
        this.accionRele1 = accionRele1;
    }

    public int getAccionRele2() {
        return accionRele2;
    }

    public void setAccionRele2(int accionRele2) {
        this.accionRele2 = accionRele2;
    }

    public int getStatusRele1() {
        return statusRele1;
    }

    public void setStatusRele1(int statusRele1) {
        this.statusRele1 = statusRele1;
    }

    public int getStatusRele2() {
        return statusRele2;
    }

    public void setStatusRele2(int statusRele2) {
        this.statusRele2 = statusRele2;
    }

    public byte getGrabar_datos() {
        return grabar_datos;
    }

    public void setGrabar_datos(byte grabar_datos) {
        this.grabar_datos = grabar_datos;
    }

    public float getTemperatura() {
        return temperatura;
    }

    public void setTemperatura(float temperatura) {
        this.temperatura = temperatura;
    }

    public float getHumedad() {
        return humedad;
    }

    public void setHumedad(float humedad) {
        this.humedad = humedad;
    }

    public int getRele1Temp() {
        return Rele1Temp;
    }

    public int getRele1Temp2() {
        return Rele1Temp2;
    }

    public void setRele1Temp(int rele1Temp) {
        Rele1Temp = rele1Temp;
    }

    public void setRele1Temp2(int rele1Temp2) {
        Rele1Temp2 = rele1Temp2;
    }

    public int getRele1Hum() {
        return Rele1Hum;
    }

    public void setRele1Hum(int rele1Hum) {
        Rele1Hum = rele1Hum;
    }

    public int getRele2Temp() {
        return Rele2Temp;
    }

    public int getRele2Temp2() {
        return Rele2Temp2;
    }

    public void setRele2Temp(int rele2Temp) {
        Rele2Temp = rele2Temp;
    }

    public void setRele2Temp2(int rele2Temp2) {
        Rele2Temp2 = rele2Temp2;
    }

    public int getRele2Hum() {
        return Rele2Hum;
    }

    public void setRele2Hum(int rele2Hum) {
        Rele2Hum = rele2Hum;
    }

    public float getHistoticoTempRegister(int index) {
        return HistoticoTemp[index];
    }

    /**
     * Decodes one block of five records of four bytes each: a big-endian temperature word, then a
     * humidity word. HistoricoRegs needs at least 20 bytes. registros picks the block, writing
     * entries registros*5 to registros*5+4, so only 0 to 9 fit the arrays; 10 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setHistoticoTempHum(byte[] HistoricoRegs, int registros) {
        int index = 0;
        short crudoHum, crudoTemp;

        for(int i=0; i<5; i++) {
            index = i*4;
            // ByteBuffer reads big-endian by default, so the bytes 0x66 0x66 give 26214.
            crudoTemp = ByteBuffer.wrap(HistoricoRegs, index, 2).getShort();
            HistoticoTemp[registros*5 + i] = convertTemp(crudoTemp);
            crudoHum = ByteBuffer.wrap(HistoricoRegs, index+2, 2).getShort();
            HistoticoHum[registros*5 + i] = convertHum(crudoHum);
        }
    }

    public float getHistoticoHumRegister(int index) {
        return HistoticoHum[index];
    }

    private float convertHum(short data){
        float crudo, hConvert;
        // Masking with 0xFFFF turns the signed short into its unsigned value from 0 to 65535, so a
        // short of -1 becomes 65535 rather than a negative number.
        crudo = data & 0xFFFF;
        // Maps the raw value linearly onto the range from -6 to just under 119. Example: raw 26214
        // gives about 0.4 * 125 - 6 = 44.
        hConvert = (crudo/65536)*125.0f - 6.0f;
        return hConvert;
    }

    private float convertTemp(short data){
        float crudo, tConvert;
        crudo = data & 0xFFFF;
        // Maps the raw value linearly onto the range from -46.85 to just under 128.87. Example:
        // raw 26214 gives about 0.4 * 175.72 - 46.85 = 23.44.
        tConvert = (crudo/65536)*175.72f - 46.85f;
        return tConvert;
    }

}

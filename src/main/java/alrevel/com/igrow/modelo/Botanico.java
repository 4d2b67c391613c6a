/*
 * Holds a collection of Especie objects and groups them by the range of their indice: below 300
 * for flores, 300 to 599 for vegs and 600 to 899 for especias. addEspecie appends a species and
 * updates the per-group counters. The getEspeciesList methods rebuild each group on demand using
 * the same ranges.
 */
package alrevel.com.igrow.modelo;

import java.util.ArrayList;

public class Botanico {

    //Variables privadas que indican el número de cada tipo de planta contenida en el iGrow
    private int num_especies;
    private int num_flores;
    private int num_vegs;
    private int num_especias;

    private ArrayList<Especie> SpecieList;

    //Constructor vacío
    public Botanico(){
        SpecieList = new ArrayList<Especie>();
        num_especies=0;
        num_flores=0;
        num_vegs=0;
        num_especias=0;
    }

    //Métodos de acceso a variales privadas numero de ...
    public int getNum_especies(){
        return num_especies;
    }

    public int getNum_flores(){return num_flores;}

    public int getNum_vegs(){return num_vegs;}

    public int getNum_especias(){return num_especias;}

    //Método para añadir especies
    public void addEspecie(Especie especie){
        SpecieList.add(especie);
        num_especies++;
        // num_especies counts every added species, but an indice of 900 or more raises no group
        // counter, and negative indices count as flores. Example: indice 450 increments
        // num_especies and num_vegs.
        if(especie.getIndice() < 300)
            num_flores++;
        else  if(especie.getIndice() < 600)
            num_vegs++;
        else  if(especie.getIndice() < 900)
            num_especias++;
    }

    //Encuentra  y lee datos de una especie
    public Especie getEspecieByIndex(int indice){

        // Linear search; returns the first match when indices are duplicated and null when none
        // matches.
        for (Especie el:SpecieList){
           if(el.getIndice()==indice) return el;
        }

        return null;
    }

    /**
     * Looks up by insertion position, not by indice; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public Especie getEspecie(int num_esp){
        return SpecieList.get(num_esp);
    }

    //Lee
    public ArrayList<Especie> getEspeciesListFlores(){
        // Each call builds a new list in insertion order, so adding to or removing from it leaves
        // SpecieList unchanged.
        ArrayList<Especie> list =  new ArrayList<Especie>();

        for(int i=0; i<SpecieList.size(); i++){
            if(SpecieList.get(i).getIndice() <  300 )
                list.add(SpecieList.get(i));
        }
        return list;
    }

    //Lee
    public ArrayList<Especie> getEspeciesListVeggies(){
        ArrayList<Especie> list = new ArrayList<Especie>();

        for(int i=0; i<SpecieList.size(); i++){
            if((SpecieList.get(i).getIndice() >= 300) && (SpecieList.get(i).getIndice() < 600) )
                list.add(SpecieList.get(i));
        }
        return list;
    }

    //Lee
    public ArrayList<Especie> getEspeciesListEspecias(){
        ArrayList<Especie> list = new ArrayList<Especie>();

        for(int i=0; i<SpecieList.size(); i++){
            if((SpecieList.get(i).getIndice() >= 600) && (SpecieList.get(i).getIndice() < 900) )
                list.add(SpecieList.get(i));
        }
        return list;
    }


}

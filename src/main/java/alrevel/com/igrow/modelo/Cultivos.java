/*
 * Serializable, append-only list of CultivoExperimental objects; num_cultivos tracks the list size
 * because addCultivo is the only way to add an element.
 */
package alrevel.com.igrow.modelo;

import java.io.Serializable;
import java.util.ArrayList;

public class Cultivos implements Serializable{

    private int num_cultivos;
    private ArrayList<CultivoExperimental> CultiveList;

    public Cultivos(){
        CultiveList = new ArrayList<>();
        num_cultivos=0;
    }

    public int getNum_cultivos(){
        return num_cultivos;
    }

    public void addCultivo(CultivoExperimental cultivo){
        CultiveList.add(cultivo);
        num_cultivos++;
    }

    public CultivoExperimental getCultivo(int index){
        return CultiveList.get(index);
    }

    /**
     * Returns a new list holding the same elements, so changing it leaves this collection
     * unchanged.
     */
    public ArrayList<CultivoExperimental> getCultivosList(){
        ArrayList<CultivoExperimental> list =  new ArrayList<>();
        list.addAll(CultiveList);
        return list;
    }
}

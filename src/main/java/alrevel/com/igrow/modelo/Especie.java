/*
 * Describes one plant species: its names, indice, photo name, light targets, watering, fertiliser,
 * day type and temperature range. Light targets stored as -1 are derived from luz when read. The
 * name returned depends on the device language, which also drives toString and the natural
 * ordering. getMiniatura produces a 100x100 thumbnail once per instance, taking it from a JPEG in
 * the app cache directory or creating that file from the drawable named by photoName.
 */
package alrevel.com.igrow.modelo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Locale;

public class Especie implements Comparable<Especie>, Serializable {

	//Variables privadas dentro de la clase
	private String nombre;
	private String nombre_eng;
	private int indice;
	private String photoName = null;
	/**
	 * transient, so it is not serialized; after deserialization it is null and getMiniatura
	 * rebuilds it.
	 */
	private transient Bitmap miniatura = null;
	
	//Variables de luz en concreto de la espcie en PFDLP y moles/hl
	private int moles_low;
	private int moles_med;
	private int moles_high;
	private int moles_max;

	/**
	 * Applied to luz when the matching stored value is -1.
	 */
	private static final float MULT_MOLES_LOW = 2.25f;
	private static final float MULT_MOLES_MED = 3.5f;
	private static final float MULT_MOLES_HIGH = 5.25f;
	
	//Variables que indican el riego (l/m2 dia), si necesita fertilizante, si necesita riego y el tipod de día.
	private float riego;
	private float luz;
	private int fertilizante;
	private char tipoDia;

	//Variables para variables de control de la Temperatura
	private int tempMin;
	private int tempMax;

	//Constructor vacío...
	public Especie(){
		nombre= " ";
		indice = -1;
		moles_low= 0;
		moles_med= 0;
		moles_high= 0;
		photoName = " ";
	}

	//Constructor de la clase con todos los datos ya rellenados
	public Especie (int index, String name,String name_eng, String photo, float intensidad, float riego, int fertilizante, int low, int med, int high, char tipoDia, int tempmin, int tempMax){
		this.indice = index;
		this.nombre = name;
		this.nombre_eng = name_eng;
		this.moles_low = low;
		this.moles_med = med;
		this.moles_high = high;
		// moles_max is high scaled by 1.2 and rounded, so 300 gives 360. A high of -1 keeps -1,
		// and getMoles_max then derives the value from luz with 6.3, which is 5.25 * 1.2, the same
		// ratio to the derived high.
		if(high == -1)
			this.moles_max = -1;
		else
			this.moles_max = Math.round(high * 1.2f);
		this.riego = riego;
		this.luz = intensidad;
		this.fertilizante = fertilizante;
		this.tipoDia = tipoDia;
		this.tempMin = tempmin;
		this.tempMax = tempMax;
		this.photoName = photo;
	}
	
	//Métodos de acceso a las variables privadas
	public String getNombre() {
		// Spanish, Catalan, Galician and Basque locales get nombre; every other language gets
		// nombre_eng, which the no-arg constructor leaves null.
		if ((Locale.getDefault().getLanguage()).equals("es"))
			return nombre;
		else if ((Locale.getDefault().getLanguage()).equals("ca"))
			return nombre;
		else if ((Locale.getDefault().getLanguage()).equals("gl"))
			return nombre;
		else if ((Locale.getDefault().getLanguage()).equals("eu"))
			return nombre;
		else
			return nombre_eng;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getNombre_eng() {return nombre_eng;}

	public void setNombre_eng(String nombre_eng) {
		this.nombre_eng = nombre_eng;
	}

	public int getIndice() {
		return indice;
	}

	public void setIndice(int indice) {
		this.indice = indice;
	}

	public int getMoles_low() {

		// Example: with luz 100 and -1 stored, the light getters return 225, 350, 525 and 630. The
		// casts truncate, so luz 10.5 gives 23 for low.
		if(moles_low==-1)
			return (int)(getLuz()*MULT_MOLES_LOW);
		else
			return moles_low;
	}

	public void setMoles_low(int moles_low) {
		this.moles_low = moles_low;
	}

	public int getMoles_med() {
		if(moles_med==-1)
			return (int)(getLuz()*MULT_MOLES_MED);
		else
			return moles_med;
	}

	public void setMoles_med(int moles_med) {
		this.moles_med = moles_med;
	}

	public int getMoles_high() {

		if(moles_high==-1)
			return (int)(getLuz()*MULT_MOLES_HIGH);
		else
			return moles_high;
	}

	public void setMoles_high(int moles_high) {
		this.moles_high = moles_high;
	}

	public int getMoles_max() {

		if(moles_max==-1)
			return (int)(getLuz()*6.3f);
		else
			return moles_max;
	}

	public void setMoles_max(int moles_max) {
		this.moles_max = moles_max;
	}

	public String getPhotoName() {
		return photoName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public float getRiego() {
		return riego;
	}

	public void setRiego(float riego) {
		this.riego = riego;
	}

	public float getLuz() {
		return luz;
	}

	public void setLuz(float intensidad) {
		this.luz = intensidad;
	}

	public int getFertilizante() {
		return fertilizante;
	}

	public void setFertilizante(int fertilizante) {
		this.fertilizante = fertilizante;
	}

	public int getTempMin() {
		return tempMin;
	}

	public void setTempMin(int tempMin) {
		this.tempMin = tempMin;
	}

	public int getTempMax() {
		return tempMax;
	}

	public void setTempMax(int tempMax) {
		this.tempMax = tempMax;
	}

	public char getTipoDia(){
		return tipoDia;
	}
	
	public void setTipoDia(char tipoDia){
		this.tipoDia = tipoDia;
	}

	/**
	 * Loaded on the first call and then kept for this instance, so later calls ignore ctx; a
	 * failed load returns null, and the next call tries again.
	 */
	public Bitmap getMiniatura(Context ctx) {
		if (miniatura == null)
			miniatura = getMiniatureImage(getPhotoName(), ctx);
		return miniatura;
	}

	@Override
	public String toString() {
		return getNombre();
	}

	@Override
	public int compareTo(Especie x) {
		// Compares the language-dependent names with String.compareTo, so the sorted order is
		// case-sensitive and can change with the device language.
		return this.getNombre().compareTo(x.getNombre());
	}
	
	//TENEMOS QUE AÑADIR LAS MINIATURAS DE LAS PLANTAS AQUI A UNA CARPETA "RES  - DRAWABLE" y con el mismo nombre
	private Bitmap getMiniatureImage(String name, Context ctx) {
		// The cache file is named after photoName, so species sharing a photo share one file, and
		// an existing file is decoded as it is.
		File file = new File(ctx.getCacheDir(), name);
		if (file.exists()) {
			return (BitmapFactory.decodeFile(file.getAbsolutePath()));
		} else {
			try {
				int miniatureRealSize = 100;
				// The drawable is looked up by name in the app package at run time; getIdentifier
				// returns 0 when no such drawable exists.
				String DrawId = ctx.getPackageName()+":drawable/"+this.getPhotoName();
				int imageId = ctx.getResources().getIdentifier(DrawId, null, null);
				Bitmap originalBitmap = BitmapFactory.decodeResource(ctx.getResources(), imageId);
				// Scaled to exactly 100x100, whatever the source aspect ratio, without filtering.
				Bitmap rescaledBitmap = Bitmap.createScaledBitmap(
						originalBitmap, miniatureRealSize, miniatureRealSize,
						false);

				// Written as a JPEG at quality 100, so the next lookup, even from a new instance,
				// takes the cached-file branch.
				FileOutputStream out = new FileOutputStream(file); // put the
																	// image in
																	// the
																	// cache
				rescaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				return rescaledBitmap;
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "Error downloading image", e);
				return null;
			} finally {
			}
		}
	}
}

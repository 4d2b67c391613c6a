/*
 * Holds the texts and index of one experimental cultivation method; the constructor sets every
 * field and only getters follow, so nothing changes it afterwards. It is Serializable so it can be
 * passed in an Intent or a Bundle.
 */
package alrevel.com.igrow.modelo;

import java.io.Serializable;

/**
 * Método de cultivo experimental: su número (la posición en Cultivos) y los textos de su ficha.
 */
public class CultivoExperimental implements Serializable {

	private int indice;
	private String nombre;
	private String descripcion_corta;
	private String descripcion_larga;
	private String fotoperiodo;
	private String modo;
	private String tratamientos;

	public CultivoExperimental(int indice, String titulo, String descCorta, String descLarga, String fotoperiodo, String modo, String tratamientos){
		this.indice = indice;
		// The titulo argument is stored as nombre and returned by getNombre.
		this.nombre = titulo;
		this.descripcion_corta = descCorta;
		this.descripcion_larga = descLarga;
		this.fotoperiodo = fotoperiodo;
		this.modo = modo;
		this.tratamientos = tratamientos;
	}

	public int getIndice() {
		return indice;
	}

	public String getNombre() {
		return nombre;
	}

	public String getDescripcion_corta() {
		return descripcion_corta;
	}

	public String getDescripcion_larga() {
		return descripcion_larga;
	}

	public String getFotoperiodo() {
		return fotoperiodo;
	}

	public String getModo() {
		return modo;
	}

	public String getTratamientos() {
		return tratamientos;
	}
}

// Stand-in for Crashlytics Answers' CustomEvent (not served by any registry here): only the members
// this app calls. It keeps the event name and its attributes in the order they were put.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {

    private final String nombre;
    private final Map<String, Object> atributos = new LinkedHashMap<>();

    public CustomEvent(String nombre) {
        this.nombre = nombre;
    }

    public CustomEvent putCustomAttribute(String clave, String valor) {
        atributos.put(clave, valor);
        return this;
    }

    public CustomEvent putCustomAttribute(String clave, Number valor) {
        atributos.put(clave, valor);
        return this;
    }

    @Override
    public String toString() {
        return nombre + " " + atributos;
    }
}

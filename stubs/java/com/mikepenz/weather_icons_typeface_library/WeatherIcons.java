// Stand-in for the WeatherIcons typeface of Iconics 3.2.5 (not served by any registry here):
// only the icons this app names. Its font, assets/fonts/weather-icons.ttf, is a copy of DejaVu
// Sans; each icon is a DejaVu character that looks like it.
package com.mikepenz.weather_icons_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

public class WeatherIcons implements ITypeface {

    private static final String TTF_FILE = "weather-icons.ttf";
    private static Typeface typeface = null;
    private static HashMap<String, Character> mChars;

    @Override
    public IIcon getIcon(String key) {
        try {
            return Icon.valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        if (mChars == null) {
            HashMap<String, Character> caracteres = new HashMap<>();
            for (Icon icono : Icon.values()) {
                caracteres.put(icono.name(), icono.character);
            }
            mChars = caracteres;
        }
        return mChars;
    }

    @Override
    public String getMappingPrefix() {
        return "wic";
    }

    @Override
    public String getFontName() {
        return "Weather Icons";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public int getIconCount() {
        return getCharacters().size();
    }

    @Override
    public Collection<String> getIcons() {
        Collection<String> iconos = new LinkedList<>();
        for (Icon icono : Icon.values()) {
            iconos.add(icono.name());
        }
        return iconos;
    }

    @Override
    public String getAuthor() {
        return "DejaVu fonts";
    }

    @Override
    public String getUrl() {
        return "https://dejavu-fonts.github.io/";
    }

    @Override
    public String getDescription() {
        return "Weather Icons: sustituto con los iconos que usa la app, sobre DejaVu Sans";
    }

    @Override
    public String getLicense() {
        return "DejaVu Fonts License";
    }

    @Override
    public String getLicenseUrl() {
        return "https://dejavu-fonts.github.io/License.html";
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + TTF_FILE);
            } catch (Exception e) {
                return null;
            }
        }
        return typeface;
    }

    public enum Icon implements IIcon {
        wic_thermometer('\u2103'), // ℃
        wic_sunrise('\u2600'),     // ☀
        wic_sunset('\u263c');      // ☼

        char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public String getName() {
            return name();
        }

        // Created on first use, so the enum does not need the font class loaded first
        private static ITypeface typeface;

        @Override
        public ITypeface getTypeface() {
            if (typeface == null) {
                typeface = new WeatherIcons();
            }
            return typeface;
        }
    }
}

// Stand-in for the WeatherIcons typeface of Iconics 3.2.5 (not served by any registry here):
// only the icons this app names. Its font, assets/fonts/weather-icons.ttf, is a copy of DejaVu
// Sans; each icon is a DejaVu character that looks like it.
package com.mikepenz.weather_icons_typeface_library;

import com.mikepenz.iconics.typeface.GenericFont;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

// Iconics' GenericFont loads the font from the assets and maps the names to their characters
public class WeatherIcons extends GenericFont {

    public WeatherIcons() {
        super("Weather Icons", "DejaVu fonts", "wic", "fonts/weather-icons.ttf");
        for (Icon icono : Icon.values()) {
            registerIcon(icono.name(), icono.character);
        }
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

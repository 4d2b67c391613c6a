// Stand-in for the Ionicons typeface of Iconics 3.2.5 (not served by any registry here):
// only the icons this app names. Its font, assets/fonts/ionicons.ttf, is a copy of DejaVu
// Sans; each icon is a DejaVu character that looks like it.
package com.mikepenz.ionicons_typeface_library;

import com.mikepenz.iconics.typeface.GenericFont;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

// Iconics' GenericFont loads the font from the assets and maps the names to their characters
public class Ionicons extends GenericFont {

    public Ionicons() {
        super("Ionicons", "DejaVu fonts", "ion", "fonts/ionicons.ttf");
        for (Icon icono : Icon.values()) {
            registerIcon(icono.name(), icono.character);
        }
    }

    public enum Icon implements IIcon {
        ion_information_circled('\u2139'), // ℹ
        ion_help_circled('?');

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
                typeface = new Ionicons();
            }
            return typeface;
        }
    }
}

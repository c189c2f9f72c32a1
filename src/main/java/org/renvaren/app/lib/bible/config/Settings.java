/*
 * Loads the bundled option and style defaults when constructed, then answers typed questions about
 * the display options: flags, caller style, digits, font size, fallback font and direction. The
 * options table, style sheet, font face list and replacement list are handed out live, so a change
 * made through them reaches every later reader of this Settings. Options are stored as strings and
 * parsed again on each call.
 */
package org.renvaren.app.lib.bible.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.style.FontFaceList;
import org.renvaren.app.lib.common.style.StyleSheet;

/**
 * The reader's settings. A new Settings holds the bundled defaults (settings.properties and
 * default.css beside this class); a caller changes a choice through getDisplayOptions(), and adds
 * font faces and replacements to their live lists.
 */
public class Settings {

    private DisplayOptions displayOptions = new DisplayOptions();
    private StyleSheet styleSheet;
    private FontFaceList fontFaces = new FontFaceList();
    private List replacements = new ArrayList();

    public Settings() {
        try {
            displayOptions.load(new StringReader(readResource("settings.properties")));
            styleSheet = new StyleSheet(readResource("default.css"));
        } catch (IOException ex) {
            // An IOException while reading the defaults is rethrown unchecked, so the constructor
            // needs no throws clause.
            throw new UncheckedIOException(ex);
        }
    }

    private static String readResource(String name) throws IOException {
        // The name is resolved relative to this class's package; try-with-resources closes the
        // stream, and the bytes are decoded as UTF-8.
        try (InputStream in = Settings.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public DisplayOptions getDisplayOptions() {
        return displayOptions;
    }

    /**
     * True when the option is "true".
     */
    public boolean isEnabled(String key) {
        // parseBoolean ignores case; any other value, including a missing option, gives false.
        return Boolean.parseBoolean(displayOptions.getOption(key));
    }

    /**
     * The SymbolStyle named by "caller-style", for footnote and cross-reference callers alike.
     */
    public SymbolStyle getCallerStyle() {
        // The option must name a SymbolStyle constant exactly; any other value, including a
        // missing option, makes valueOf throw IllegalArgumentException.
        return SymbolStyle.valueOf(displayOptions.getOption("caller-style"));
    }

    /**
     * Turns ASCII digits into the ten digits that "digits" gives, in order from zero; unchanged
     * when that option does not hold ten characters.
     */
    public String localizeNumber(String number) {
        String digits = displayOptions.getOption("digits");
        if (digits.length() != 10) {
            return number;
        }
        // With digits set to ten characters d0 to d9, "12a" becomes d1 d2 a, because each ASCII
        // digit picks the character at its own value and every other character passes through
        // unchanged.
        StringBuilder sb = new StringBuilder(number.length());
        for (char ch : number.toCharArray()) {
            sb.append(ch >= '0' && ch <= '9' ? digits.charAt(ch - '0') : ch);
        }
        return sb.toString();
    }

    /**
     * The body's font size in pixels, read from "font-size".
     */
    public int getBaseFontSize() {
        // Throws NumberFormatException when the option is missing or is not a whole number.
        return Integer.parseInt(displayOptions.getOption("font-size"));
    }

    public void setFontSize(int size) {
        displayOptions.setProperty("font-size", Integer.toString(size));
    }

    /**
     * The fallback after every font-family; "" for none.
     */
    public String getDefaultFont() {
        return displayOptions.getOption("default-font");
    }

    public boolean isRtl() {
        return isEnabled("rtl");
    }

    public boolean skipsFontFaces() {
        return isEnabled("skip-font-faces");
    }

    public StyleSheet getStyleSheet() {
        return styleSheet;
    }

    public FontFaceList getFontFaces() {
        return fontFaces;
    }

    /**
     * The live list of Replacements, applied to the text in order.
     */
    public List getReplacements() {
        return replacements;
    }
}

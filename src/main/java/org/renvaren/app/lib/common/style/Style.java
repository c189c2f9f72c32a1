package org.renvaren.app.lib.common.style;

import java.util.Map;

import org.renvaren.app.lib.common.util.Strings;

/**
 * One rule of a style sheet: a selector and its declarations.
 */
public class Style {

    private String selector;
    private StyleDeclaration declarations = new StyleDeclaration();

    public Style(String selector) {
        this.selector = selector;
    }

    public String getSelector() {
        return selector;
    }

    public StyleDeclaration getDeclarations() {
        return declarations;
    }

    public String getProperty(String name) {
        return declarations.getProperty(name);
    }

    public void setProperty(String name, String value) {
        declarations.setProperty(name, value);
    }

    /**
     * The declarations as "name: value; " pairs. A font-family is followed by defaultFont as its
     * fallback, when there is one; when rtl, left and right trade places in names and values.
     */
    public String toCss(String defaultFont, boolean rtl) {
        StyleDeclaration css = new StyleDeclaration();
        for (Map.Entry<String, String> entry : declarations.entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();
            if (name.equals("font-family") && Strings.hasText(defaultFont)) {
                value += ", " + defaultFont;
            }
            if (rtl) {
                name = mirror(name);
                value = mirror(value);
            }
            css.setProperty(name, value);
        }
        return css.toCssString();
    }

    private static String mirror(String text) {
        return text.replace("left", "\u0000").replace("right", "left").replace("\u0000", "right");
    }
}

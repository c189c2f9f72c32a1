/*
 * An immutable record of one font face: its family name, source path, extra declaration text and a
 * right-to-left flag. FontFaceList searches these by family, source and extra.
 */
package org.renvaren.app.lib.common.style;

/**
 * A font that a page loads with @font-face. extra is written into the rule as it is.
 */
public class FontFace {

    private String family;
    private String source;
    private String extra;
    private boolean rtl;

    public FontFace(String family, String source, String extra, boolean rtl) {
        this.family = family;
        this.source = source;
        this.extra = extra;
        this.rtl = rtl;
    }

    public String getFamily() {
        return family;
    }

    public String getSource() {
        return source;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isRtl() {
        return rtl;
    }
}

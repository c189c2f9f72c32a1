/*
 * An ordered list of FontFaces with a lookup in which a blank source or extra acts as a wildcard.
 */
package org.renvaren.app.lib.common.style;

import java.util.ArrayList;

import org.renvaren.app.lib.common.util.Strings;

public class FontFaceList extends ArrayList<FontFace> {

    /**
     * Returns the first face of that family whose source and extra match where they are not
     * empty, or null. A null family finds none.
     */
    public FontFace findFontFace(String family, String source, String extra) {
        for (FontFace face : this) {
            // The family must match exactly, including case; with source and extra both blank, for
            // example, the first face of that family matches whatever its file is.
            if (face.getFamily().equals(family)
                    && (Strings.isBlank(source) || source.equals(face.getSource()))
                    && (Strings.isBlank(extra) || extra.equals(face.getExtra()))) {
                return face;
            }
        }
        return null;
    }
}

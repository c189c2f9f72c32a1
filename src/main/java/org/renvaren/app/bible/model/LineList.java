/*
 * A list of lines that can report whether any of them is a verse.
 */
package org.renvaren.app.bible.model;

import java.util.ArrayList;
import java.util.Iterator;

public class LineList extends ArrayList<Line> {

    public LineList() {
    }

    public boolean hasVerse() {
        boolean hasVerse = false;
        
        // loop through the lines
        Iterator it = this.iterator();
        while (it.hasNext()) {
            Line line = (Line)it.next();
            // Any v tag counts, even one with an empty value, unlike the Chapter lookups, which
            // need a value.
            if (line.getTag().equals("v")) {
                hasVerse = true;
                break;
            }
        }
        
        return hasVerse;
    }
}

/*
 * A chapter whose book and chapter numbers are both zero, with no content.
 */
package org.renvaren.app.bible.model;

public class EmptyChapter extends Chapter {
    
    public EmptyChapter() {
        super(0, 0);
    }
}

/*
 * Pairs a verse reference with its text; both are set once in the constructor and then only read.
 */
package org.renvaren.app.bible.model;

public class VerseEntry {
    
    private VerseRef reference;
    private String text;
    
    public VerseEntry(VerseRef ref, String verseText) {
        reference = ref;
        text = verseText;
    }
    
    public VerseRef getReference() {
        return reference;
    }
    
    public String getText() {
        return text;
    }
}

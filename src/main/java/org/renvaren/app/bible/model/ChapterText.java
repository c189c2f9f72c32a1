/*
 * Stores a chapter's note texts, alternate texts and verse references in lists addressed by the
 * index each add method returns. The alternate-text and reference lists are created on first use.
 */
package org.renvaren.app.bible.model;

import java.util.ArrayList;
import java.util.List;

public class ChapterText {
    
    private List altTexts = null;
    private VerseRefList references = null;
    private List texts = new ArrayList();
    
    public ChapterText() {
    }
    
    /**
     * Returns the new entry's zero-based index, so the first text gets 0.
     */
    public int addText(String text) {
        texts.add(text);
        return (texts.size() - 1);
    }

    /**
     * An index at or past the end gives an empty string.
     */
    public String getText(int index) {
        return (index < texts.size() ? (String)texts.get(index) : "");
    }

    /**
     * Empties the lazily created lists but keeps them allocated.
     */
    public void clear() {
        texts.clear();
        if (altTexts != null) {
            altTexts.clear();
        }
        if (references != null) {
            references.clear();
        }
    }

    public int addAltText(String text) {
        // getAltTexts runs first so that the list exists before its size is read.
        getAltTexts().add(text);
        return (altTexts.size() - 1);
    }

    public String getAltText(int index) {
        return (altTexts != null && index < altTexts.size() ? (String)altTexts.get(index) : "");
    }
    
    public List getAltTexts() {
        if (altTexts == null) {
            altTexts = new ArrayList();
        }
        return altTexts;
    }
    
    public VerseRef getReference(int index) {
        return ((references != null && index < references.size()) ?
            (VerseRef)references.get(index) : null);
    }
    
    public VerseRefList getReferences() {
        if (references == null) {
            references = new VerseRefList();
        }
        return references;
    }
}

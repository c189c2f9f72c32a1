/*
 * Lists what rendering asks of a book: its code and name, chapters by number, heading lines, the
 * introduction chapter, and whether it is the glossary. CatalogBook implements it.
 */
package org.renvaren.app.lib.bible.model;

import org.renvaren.app.bible.model.Chapter;
import org.renvaren.app.bible.model.LineList;

/**
 * A book as HtmlRenderer renders it.
 */
public interface ScriptureBook {

    String getCode();

    String getName();

    /**
     * Null when the book has no chapter with that number.
     */
    Chapter getChapter(int number);

    /**
     * The live list of the lines shown above chapter 0 or 1.
     */
    LineList getHeadingLines();

    /**
     * The book's introduction before chapter 1: a chapter numbered 0, filled by the caller.
     */
    Chapter getSection();

    boolean isGlossary();
}

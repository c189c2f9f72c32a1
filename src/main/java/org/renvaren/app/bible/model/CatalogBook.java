/*
 * Holds one book of a catalog: its code, names, catalog grouping, heading lines, numbered chapters
 * and an introduction chapter made on demand. Chapters and the introduction take their book number
 * from BookTable using the abbreviation at the moment they are created, so the abbreviation must
 * be set before addChapter or the first getSection call. isGlossary looks at the type, not the
 * code.
 */
package org.renvaren.app.bible.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.renvaren.app.lib.bible.model.ScriptureBook;

public class CatalogBook implements ScriptureBook {

    /**
     * Both the type of a glossary book and its code.
     */
    public static final String GLOSSARY = "GLO";

    private String abbreviation = "";
    private String name = "";
    /**
     * Kept apart from the abbreviation; only a type of exactly GLO, with matching case, makes
     * isGlossary true.
     */
    private String type = "";
    private String category = "";
    private String group = "";
    private List chapters = new ArrayList();
    private LineList headingLines = new LineList();
    private Chapter section = null;

    public CatalogBook() {
    }

    public void setAbbreviation(String bookAbbr) {
        abbreviation = bookAbbr;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getCode() {
        return abbreviation;
    }

    public void setName(String bookName) {
        name = bookName;
    }

    public String getName() {
        return name;
    }

    public void setType(String bookType) {
        type = bookType;
    }

    public boolean isGlossary() {
        return GLOSSARY.equals(type);
    }

    public void setCategory(String bookCategory) {
        category = bookCategory;
    }

    public String getCategory() {
        return category;
    }

    public void setGroup(String bookGroup) {
        group = bookGroup;
    }

    public String getGroup() {
        return group;
    }

    /**
     * Chapters are kept in the order they are added; the new chapter takes the book's number
     * from BookTable.
     */
    public Chapter addChapter(int number) {
        Chapter chapter = new Chapter(BookTable.getBookNumber(abbreviation), number);
        chapters.add(chapter);
        return chapter;
    }

    /**
     * A linear search that returns the first chapter with that number, so a number added twice is
     * found at its first copy; it gives null when no chapter has the number.
     */
    public Chapter getChapter(int number) {
        Iterator iter = chapters.iterator();
        while (iter.hasNext()) {
            Chapter chapter = (Chapter)iter.next();
            if (chapter.getChapterNumber() == number) {
                return chapter;
            }
        }

        return null;
    }

    public LineList getHeadingLines() {
        return headingLines;
    }

    public Chapter getSection() {
        // Created on the first call and then kept, so every later caller gets and fills the same
        // chapter 0.
        if (section == null) {
            section = new Chapter(BookTable.getBookNumber(abbreviation), 0);
        }
        return section;
    }
}

/*
 * Holds a book's name and its own list of lines, both set up when the book is created. Only the
 * name and the lines can be read back.
 */
package org.renvaren.app.bible.model;

public class Book {
    
    private String name;
    private LineList lines;
    private VerseRefList notes;
    
    public Book(String bookName) {
        name = bookName;
        lines = new LineList();
        notes = new VerseRefList();
    }
    
    public String getName() {
        return name;
    }

    public LineList getLines() {
        return lines;
    }
}

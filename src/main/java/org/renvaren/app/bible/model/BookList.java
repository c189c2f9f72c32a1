/*
 * Keeps books in insertion order, addressed by zero-based position; indexOfBook maps a name back
 * to that position.
 */
package org.renvaren.app.bible.model;

import java.util.ArrayList;
import java.util.List;

public class BookList {

    private List books = new ArrayList();
    
    public BookList() {
    }
    
    /**
     * A number at or past the end of the list yields null instead of an exception.
     */
    public Book getBook(int bookNumber) {
        return (bookNumber < books.size() ? (Book)books.get(bookNumber) : null);
    }
    
    public Book addBook(String bookName) {
        Book book = new Book(bookName);
        books.add(book);
        return book;
    }
    
    public void clear() {
        books.clear();
    }
    
    public int indexOfBook(String bookName) {
        for (int i = 0; i < books.size(); i++) {
            // The name comparison ignores case; the first match wins, and -1 means no book has
            // that name.
            if (bookName.equalsIgnoreCase(((Book)books.get(i)).getName())) {
                return i;
            }
        }
        
        return -1;
    }
}

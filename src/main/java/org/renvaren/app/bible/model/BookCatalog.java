/*
 * Builds an ordered catalog of books for one Bible. Each book is created from an abbreviation and
 * given its category and group by BookTable lookups. Books are appended in call order. The lookup
 * methods scan that list in order and return the first match, or null. Group names are derived
 * from the books each time they are asked for.
 */
package org.renvaren.app.bible.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.renvaren.app.lib.common.util.StringUtil;

public class BookCatalog {

    static final Comparator comparator = new BookComparator();
        
    private List books = new ArrayList();
    private String name;
    private String abbreviation;
    private String version;

    /**
     * Null arguments are stored as empty strings; the version starts empty until setVersion is
     * called.
     */
    public BookCatalog(String bibleName, String bibleAbbr) {
        name = (bibleName != null ? bibleName : "");
        abbreviation = (bibleAbbr != null ? bibleAbbr : "");
        version = "";
    }
    
    private CatalogBook createBook(String bookAbbr) {
        CatalogBook book = new CatalogBook();
        
        book.setAbbreviation(bookAbbr);
        // Only the exact, case-sensitive code GLO marks a glossary. The BookTable lookups below
        // ignore case, and an unknown code gets an empty category and group.
        if (bookAbbr.equals("GLO")) {
            book.setType(CatalogBook.GLOSSARY);
        }
        book.setCategory(BookTable.getCategory(bookAbbr));
        book.setGroup(BookTable.getGroup(bookAbbr));
        
        return book;
    }
    
    /**
     * Returns the live list, so changes made by a caller alter the catalog.
     */
    public List getBooks() {
        return books;
    }
    
    public CatalogBook addBook(String bookAbbr) {
        CatalogBook book = createBook(bookAbbr);
        books.add(book);
        return book;
    }
    
    public CatalogBook getFirstBook() {
        return (books.size() > 0 ? (CatalogBook)books.get(0) : null);
    }
    
    public CatalogBook findBookByName(String bookName) {
        Iterator iter = books.iterator();
        while (iter.hasNext()) {
            CatalogBook book = (CatalogBook)iter.next();
            // Exact, case-sensitive name match; the first book with that name wins.
            if (book.getName().equals(bookName) == true) {
                return book;
            }
        }
        
        return null;
    }
    
    /**
     * Collects each non-empty group once, in order of first appearance: books GEN, EXO, MAT give
     * Pentateuch, then Gospel.
     */
    public List getGroupNames() {
        List groupNames = new ArrayList();
        
        Iterator iter = books.iterator();
        while (iter.hasNext()) {
            CatalogBook book = (CatalogBook)iter.next();
            String group = book.getGroup();
            if (StringUtil.isNotEmpty(group) && groupNames.contains(group) == false) {
                groupNames.add(group);
            }
        }
        
        return groupNames;
    }

    public CatalogBook findBookByCode(String bookCode) {
        Iterator iter = books.iterator();
        while (iter.hasNext()) {
            CatalogBook book = (CatalogBook)iter.next();
            // Matches the abbreviation exactly, case included, unlike BookTable's case-insensitive
            // lookups.
            if (book.getAbbreviation().equals(bookCode) == true) {
                return book;
            }
        }
        
        return null;
    }
    
    public CatalogBook getGlossaryBook() {
        return findBookByCode(CatalogBook.GLOSSARY);
    }
    
    public void setVersion(String bibleVersion) {
        version = bibleVersion;
    }

    public boolean hasBooks() {
        return (books.size() > 0);
    }
}

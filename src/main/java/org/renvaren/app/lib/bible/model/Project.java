/*
 * Gathers what rendering needs in one object: a Settings created with the bundled defaults, a
 * glossary list and the ordered catalog list. Catalog order carries meaning: the first catalog is
 * treated as the bible, and adding a second one makes hasMultipleBooks true. getBookCode turns a
 * word from scripture text into a book code by searching the bible catalog.
 */
package org.renvaren.app.lib.bible.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.renvaren.app.bible.model.BookCatalog;
import org.renvaren.app.bible.model.BookList;
import org.renvaren.app.bible.model.CatalogBook;
import org.renvaren.app.lib.bible.config.Settings;

/**
 * What HtmlRenderer renders from: the settings, the glossary and the catalogs.
 */
public class Project {

    private Settings settings = new Settings();
    private BookList glossary = new BookList();
    private List catalogs = new ArrayList();

    public Project() {
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * Filled while the glossary book (GLO) is rendered.
     */
    public BookList getGlossary() {
        return glossary;
    }

    /**
     * Returns the live list of BookCatalogs: the first is the bible, a second one is the second
     * language.
     */
    public List getCatalogs() {
        return catalogs;
    }

    public BookCatalog getBibleCatalog() {
        // Gives null while no catalog has been added, which getBookCode checks before it searches.
        return (catalogs.size() > 0 ? (BookCatalog)catalogs.get(0) : null);
    }

    public boolean hasMultipleBooks() {
        return (catalogs.size() > 1);
    }

    /**
     * Returns the code of the bible catalog's book whose name or code equals the shown text,
     * ignoring case, or null for any other word.
     */
    public String getBookCode(String shown) {
        if (getBibleCatalog() != null) {
            Iterator iter = getBibleCatalog().getBooks().iterator();
            while (iter.hasNext()) {
                CatalogBook book = (CatalogBook)iter.next();
                // Matches the name or the code regardless of case and returns the first hit in the
                // catalog's book order, so "john" and "JHN" both give JHN.
                if (shown.equalsIgnoreCase(book.getName()) || shown.equalsIgnoreCase(book.getCode())) {
                    return book.getCode();
                }
            }
        }

        return null;
    }
}

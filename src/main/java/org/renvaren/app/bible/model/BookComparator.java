/*
 * Sorts CatalogBooks into BookTable order by subtracting their book numbers, so GEN (1) comes
 * before EXO, and a code BookTable does not know (1000) comes after every known one.
 */
package org.renvaren.app.bible.model;

import java.util.Comparator;

/**
 * Orders CatalogBooks by their BookTable number, so unknown codes (1000) come last.
 */
public class BookComparator implements Comparator {

    public int compare(Object first, Object second) {
        return BookTable.getBookNumber(((CatalogBook)first).getAbbreviation())
            - BookTable.getBookNumber(((CatalogBook)second).getAbbreviation());
    }
}

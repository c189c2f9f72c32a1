/*
 * Each paragraph tag maps to at most one of these kinds, through the MarkerTypes table.
 */
package org.renvaren.app.lib.bible.parser.markers;

/**
 * The kinds of USFM paragraph markers that the pages tell apart.
 */
public enum MarkerType {
    SUB_HEADING,
    BLANK_LINE,
    PARAGRAPH,
    POETRY,
    LIST
}

/*
 * Three break granularities (none, verse and phrase) that a TimedSegment stores.
 */
package org.renvaren.app.bible.model;

public enum BreakLevel {
    NONE,
    VERSE_LEVEL,
    PHRASE_LEVEL
}

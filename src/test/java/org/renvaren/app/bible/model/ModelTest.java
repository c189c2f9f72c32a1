/*
 * Unit tests for the model classes that build objects directly and pin return values: catalogs and
 * BookTable lookups, chapter navigation and markers, intro segments, verse references, time
 * parsing, note storage, glossary lists and lines. No rendering takes part, so these tests show
 * the models' own rules, such as which lookups ignore case and what an out-of-range index returns.
 */
package org.renvaren.app.bible.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ModelTest {

    @Test
    public void bookCatalog() {
        // A null catalog name is accepted; addBook fills in each book's category and group from
        // BookTable, as the OT and Pentateuch checks show.
        BookCatalog catalog = new BookCatalog(null, "TB");
        CatalogBook gen = catalog.addBook("GEN");
        gen.setName("Genesis");
        CatalogBook glo = catalog.addBook("GLO");
        // A lower-case glo is added as a separate book that is not treated as the glossary, and
        // getGlossaryBook still returns the upper-case one.
        CatalogBook lower = catalog.addBook("glo");
        catalog.addBook("EXO");
        catalog.addBook("MAT");
        assertEquals("OT", gen.getCategory());
        assertEquals("Pentateuch", gen.getGroup());
        assertSame(glo, catalog.getGlossaryBook());
        assertTrue(glo.isGlossary());
        assertFalse(lower.isGlossary());
        // Each group name appears once, in book order: GEN and EXO share Pentateuch, MAT adds
        // Gospel, and the two glossary books add no name.
        assertEquals(Arrays.asList("Pentateuch", "Gospel"), catalog.getGroupNames());
        assertSame(gen, catalog.findBookByName("Genesis"));
        assertSame(gen, catalog.findBookByCode("GEN"));
        // Code lookup in a catalog is case-sensitive, whereas BookTable.getBookNumber accepts gen
        // and returns 1.
        assertNull(catalog.findBookByCode("gen"));
        assertSame(gen, catalog.getFirstBook());
    }

    @Test
    public void bookTable() {
        assertEquals(1, BookTable.getBookNumber("gen"));
        assertEquals("NT", BookTable.getCategory("REV"));
        assertEquals("PoetryWisdom", BookTable.getGroup("PSA"));
        assertEquals(150, BookTable.getChapterCount("PSA"));
        assertEquals(24, BookTable.getChapterCount("2SA"));
        assertEquals(12, BookTable.getChapterCount("ECC"));
        assertEquals(66, BookTable.getChapterCount("ISA"));
        // A code that BookTable knows can still have no chapter count (TOB: number 80, count 0);
        // an unknown code gives number 1000 and count 0, and a null code gives an empty group.
        assertEquals(80, BookTable.getBookNumber("TOB"));
        assertEquals(0, BookTable.getChapterCount("TOB"));
        assertEquals(1000, BookTable.getBookNumber("XYZ"));
        assertEquals("", BookTable.getGroup(null));
        assertEquals(0, BookTable.getChapterCount("XYZ"));
    }

    @Test
    public void chapter() {
        Chapter chapter = new Chapter(43, 3);
        chapter.addLine("c", "3", "");
        chapter.addLine("v", "1", "");
        // A chapter whose only verse has empty text counts as plain text; once verse text and a
        // heading are added, it no longer does.
        assertTrue(chapter.isPlainText());
        chapter.addLine("v", "2", "Two");
        chapter.addLine("s", "", "Heading");
        chapter.addLine("v", "3", "Three");
        chapter.addLine("v", "4", "Four");
        assertFalse(chapter.isPlainText());
        assertEquals("1", chapter.getPreviousVerse("2"));
        // Verse navigation gives "" past either end: there is no verse before 1 and none after 4.
        assertEquals("", chapter.getPreviousVerse("1"));
        assertEquals("3", chapter.getNextVerse("2"));
        assertEquals("", chapter.getNextVerse("4"));
        // Verse 2 gives "1" and verse 4 gives "3", the first verses after the chapter start and
        // after the s heading.
        assertEquals("1", chapter.getSectionHeading("2"));
        assertEquals("3", chapter.getSectionHeading("4"));
        assertEquals("2", chapter.getVerseText("1"));
        assertEquals("4", chapter.getVerseText("3"));
        assertEquals("1", chapter.getFirstVerseText());
        assertTrue(chapter.hasChapterMarker());
        // clear resets the lines, the heading and the plain-text flag together, so the heading set
        // just before is gone afterwards.
        chapter.setHeading("<body/>");
        chapter.clear();
        assertTrue(chapter.isPlainText() && !chapter.hasHeading() && chapter.getLines().isEmpty());
        // When the first c line carries no number, hasChapterMarker is false even though a later c
        // line has 3.
        chapter.addLine("c", "", "");
        chapter.addLine("c", "3", "");
        assertFalse(chapter.hasChapterMarker());
    }

    @Test
    public void chapterIntro() {
        Chapter chapter = new Chapter(43, 3);
        // Having no intro and having an empty intro both count as no content; the first segment
        // added changes that.
        assertFalse(chapter.hasIntroContent());
        chapter.setIntro(new ChapterIntro());
        assertFalse(chapter.hasIntroContent());
        // The arguments are start, end and label; both segments use label 3, and getSegment
        // returns the one added first.
        TimedSegment first = new TimedSegment("0", "1", "3");
        chapter.getIntro().add(first);
        chapter.getIntro().add(new TimedSegment("1", "2", "3"));
        assertTrue(chapter.hasIntroContent());
        assertSame(first, chapter.getIntro().getSegment("3"));
        assertNull(chapter.getIntro().getSegment("4"));
    }

    @Test
    public void verseRef() {
        VerseRef range = new VerseRef("JHN", 3, "5-7");
        // A range "5-7" splits into start and end; a single verse leaves the end at 0, and
        // formatVerses gives back the text as it was written.
        assertEquals(5, range.getStartVerse());
        assertEquals(7, range.getEndVerse());
        assertEquals("5-7", range.formatVerses());
        assertEquals("5", new VerseRef("JHN", 3, "5").formatVerses());
        assertEquals(0, new VerseRef("JHN", 3, "5").getEndVerse());
        assertEquals("", new VerseRef("JHN", 3, "").formatVerses());
        assertFalse(new VerseRef("JHN", 3, null).hasVerses());
    }

    @Test(expected = NumberFormatException.class)
    public void verseRefRejectsText() {
        // Verses must be numbers, so the letter in "5a" makes the constructor throw
        // NumberFormatException.
        new VerseRef("JHN", 3, "5a");
    }

    @Test
    public void timedSegment() {
        TimedSegment segment = new TimedSegment("1,5", "12.345", "3a");
        // Times are seconds with either a comma or a dot as the decimal mark: 1,5 gives 1500 ms
        // and 12.345 gives 12345 ms, while text that does not parse gives 0.
        assertEquals(1500, segment.getStartMillis());
        assertEquals(12345, segment.getEndMillis());
        assertNull(segment.getLevel());
        segment.setEndMillis("x");
        assertEquals(0, segment.getEndMillis());
    }

    @Test
    public void notesAndLists() {
        ChapterText notes = new ChapterText();
        // addText returns the index where the text was stored; getText past the end, and
        // getAltText when none is stored, both give "".
        assertEquals(0, notes.addText("one"));
        assertEquals(1, notes.addText("two"));
        assertEquals("two", notes.getText(1));
        assertEquals("", notes.getText(2));
        assertEquals("", notes.getAltText(0));
        assertNull(notes.getReference(0));
        assertEquals(0, notes.addAltText("alt"));
        // Alt texts and references are counted apart from texts, so each starts again at index 0.
        assertEquals(0, notes.getReferences().addReference(new VerseRef("JHN", 1, "1")));
        assertEquals("alt", notes.getAltText(0));
        assertEquals(1, notes.getReference(0).getChapter());
        notes.clear();
        assertEquals("", notes.getText(0));
        assertNull(notes.getReference(0));

        BookList glossary = new BookList();
        glossary.addBook("Grace");
        glossary.addBook("Word");
        // indexOfBook ignores case and gives -1 when the entry is absent; getBook past the end
        // gives null rather than throwing.
        assertEquals(1, glossary.indexOfBook("word"));
        assertEquals(-1, glossary.indexOfBook("Law"));
        assertNull(glossary.getBook(2));

        Line line = new Line("p", "", "");
        line.appendText("first");
        line.appendText("second");
        // appendText puts a space only between existing text and new text, so the first call onto
        // an empty line adds none.
        assertEquals("first second", line.getText());

        LineList lines = new LineList();
        lines.add(new Line("p", "", "text"));
        // hasVerse looks for any v line, even one with no number and no text.
        assertFalse(lines.hasVerse());
        lines.add(new Line("v", "", ""));
        assertTrue(lines.hasVerse());
    }
}

/*
 * Models one chapter as an ordered list of tagged lines, plus an optional heading, an optional
 * intro and a notes store. Verse lines carry tag v, with the verse number as their value. The
 * navigation methods walk the lines from the start, compare that value as a string and return an
 * empty string when nothing fits. Sub-heading lines, recognised through MarkerTypes, divide the
 * chapter into sections for the section lookups.
 */
package org.renvaren.app.bible.model;

import java.util.Iterator;

import org.renvaren.app.lib.bible.parser.markers.MarkerType;
import org.renvaren.app.lib.bible.parser.markers.MarkerTypes;
import org.renvaren.app.lib.common.util.StringUtil;

public class Chapter {
    
    private int bookNumber;
    private int chapterNumber;
    private String heading;
    private ChapterIntro intro;
    private LineList lines;
    private boolean plainText;
    private ChapterText notes;
    
    /**
     * A new chapter has no heading or intro, counts as plain text, and starts with empty lines and
     * notes.
     */
    public Chapter(int bookNum, int chapterNum) {
        bookNumber = bookNum;
        chapterNumber = chapterNum;
        heading = null;
        intro = null;
        lines = new LineList();
        plainText = true;
        notes = new ChapterText();
    }

    public Line addLine(String tag, String value, String text) {
        Line line = new Line(tag, value, text);
        lines.add(line);
        // The flag is only recomputed while it is still true. Once a line with text is added, it
        // stays false until clear is called.
        if (plainText) {
            plainText = StringUtil.isEmpty(text);
        }
        return line;
    }
    
    public Line addExistingLine(Line line) {
        lines.add(line);
        if (plainText) {
            plainText = StringUtil.isEmpty(line.getText());
        }
        return line;
    }

    /**
     * Resets the lines, heading, flag and notes, but keeps the intro and the book and chapter
     * numbers.
     */
    public void clear() {
        lines.clear();
        heading = null;
        plainText = true;
        notes.clear();
    }

    public void setHeading(String text) {
        heading = text;
    }

    public void setIntro(ChapterIntro chapterIntro) {
        intro = chapterIntro;
    }
    
    public int getChapterNumber() {
        return chapterNumber;
    }
    
    /**
     * Returns the last verse number seen before verseNum. With verses 1, 2, 3 it gives 2 for 3 and
     * empty for 1. It gives 3 for a number that is not present, because the loop then runs to the
     * end.
     */
    public String getPreviousVerse(String verseNum) {
        String foundVerseNum = "";
        
        Iterator it = lines.iterator();
        while (it.hasNext()) {
            Line line = (Line)it.next();
            String tag = line.getTag();
            if (tag.equals("v") && StringUtil.isNotEmpty(line.getValue()) == true) {
                if (line.getValue().equals(verseNum) == true) {
                    break;
                }
                foundVerseNum = line.getValue();
            }
        }
        
        return foundVerseNum;
    }

    public int getBookNumber() {
        return bookNumber;
    }
    
    /**
     * exit is set at the matching verse, and the next verse number is returned. With 1, 2, 3 it
     * gives 3 for 2, and empty for 3 or for an absent number.
     */
    public String getNextVerse(String verseNum) {
        String foundVerseNum = "";
        
        boolean exit = false;
        Iterator it = lines.iterator();
        while (it.hasNext()) {
            Line line = (Line)it.next();
            String tag = line.getTag();
            if (tag.equals("v") && StringUtil.isNotEmpty(line.getValue()) == true) {
                if (line.getValue().equals(verseNum) == true) {
                    exit = true;
                } else if (exit) {
                    foundVerseNum = line.getValue();
                    break;
                }
            }
        }
        
        return foundVerseNum;
    }
    
    /**
     * Returns the first verse number of the section that holds verseNum. A sub-heading clears it,
     * so the next verse starts it again. With v1, v2, a sub-heading, v3, v4, asking for 4 gives 3.
     */
    public String getSectionHeading(String verseNum) {
        String sectionHead = "";
        
        Iterator it = lines.iterator();
        while (it.hasNext()) {
            Line line = (Line)it.next();
            String tag = line.getTag();
            if (tag.equals("v") && StringUtil.isNotEmpty(line.getValue()) == true) {
                if (StringUtil.isEmpty(sectionHead)) {
                    sectionHead = line.getValue();
                }
                if (line.getValue().equals(verseNum) == true) {
                    break;
                }
            }
            if (MarkerTypes.typesOf(line.getTag()).contains(MarkerType.SUB_HEADING)) {
                sectionHead = "";
            }
        }
        
        return sectionHead;
    }
    
    public LineList getLines() {
        return lines;
    }
    
    /**
     * Returns a verse number, not text: the last verse from verseNum up to the next sub-heading.
     * With v1, v2, a sub-heading, v3, asking for 1 gives 2. An absent number gives empty.
     */
    public String getVerseText(String verseNum) {
        boolean found = false;
        String verseText = "";
        
        Iterator it = lines.iterator();
        while (it.hasNext()) {
            Line line = (Line)it.next();
            // Lines without a tag are skipped before any tag comparison.
            if (StringUtil.isNotEmpty(line.getTag()) == false) {
                continue;
            }
            if (line.getTag().equals("v") && StringUtil.isNotEmpty(line.getValue()) == true) {
                if (line.getValue().equals(verseNum) == true) {
                    found = true;
                }
                if (found) {
                    verseText = line.getValue();
                }
            }
            // Stops at the first sub-heading after the requested verse is found, so later sections
            // are never read.
            if (StringUtil.isNotEmpty(verseText) && MarkerTypes.typesOf(line.getTag()).contains(MarkerType.SUB_HEADING)) {
                break;
            }
        }
        
        return verseText;
    }
    
    public boolean isPlainText() {
        return plainText;
    }
    
    public String getHeading() {
        return heading;
    }
    
    public boolean hasHeading() {
        return (heading != null);
    }
    
    public ChapterIntro getIntro() {
        return intro;
    }
    
    public boolean hasIntro() {
        return (intro != null);
    }
    
    public boolean hasIntroContent() {
        return (hasIntro() ? getIntro().hasContent() : false);
    }
    
    /**
     * Returns the first non-empty verse number, or empty when the chapter has none.
     */
    public String getFirstVerseText() {
        String verseText = "";
        
        Iterator it = lines.iterator();
        while (it.hasNext()) {
            Line line = (Line)it.next();
            String tag = line.getTag();
            if (tag.equals("v") && StringUtil.isNotEmpty(line.getValue()) == true) {
                verseText = line.getValue();
                break;
            }
        }
        
        return verseText;
    }
    
    public boolean hasChapterMarker() {
        boolean hasMarker = false;
        
        // only the first five lines are checked for a chapter marker
        int max = Math.min(5, lines.size());
        for (int i = 0; i < max; i++) {
            if (lines.get(i).getTag().equals("c")) {
                // The first c line found decides; if its value is empty, it counts as no marker.
                hasMarker = StringUtil.isNotEmpty(lines.get(i).getValue());
                break;
            }
        }
        
        return hasMarker;
    }
    
    public ChapterText getNotes() {
        return notes;
    }

}

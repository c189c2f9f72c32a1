/*
 * Identifies a book, a chapter and a verse or verse range. The range is parsed from text such as
 * 3-5 and can be formatted back.
 */
package org.renvaren.app.bible.model;

import org.renvaren.app.lib.common.util.StringUtil;

public class VerseRef {

    private String book;
    private int chapter;
    private int startVerse;
    private int endVerse;
    
    public VerseRef(String bookAbbr, int chapterNum, String verseNum) {
        book = bookAbbr;
        chapter = chapterNum;
        
        // "3-5" gives start 3 and end 5; "7" gives start 7 and end 0; empty input gives 0 for
        // both. Non-numeric parts make parseInt throw.
        if (StringUtil.isNotEmpty(verseNum)) {
            int pos = verseNum.indexOf("-");
            if (pos > 0) {
                startVerse = Integer.parseInt(verseNum.substring(0, pos));
                endVerse = Integer.parseInt(verseNum.substring(pos + 1));
            } else {
                startVerse = Integer.parseInt(verseNum);
                endVerse = 0;
            }
        } else {
            startVerse = 0;
            endVerse = 0;
        }
    }
    
    public String getBook() {
        return book;
    }
    
    public int getChapter() {
        return chapter;
    }
    
    /**
     * Rebuilds the text form: start 3 and end 5 give "3-5", start 7 and end 0 give "7", and a zero
     * start gives empty.
     */
    public String formatVerses() {
        String verseNums = "";
        
        if (startVerse > 0) {
            verseNums = Integer.toString(startVerse);
            if (endVerse > 0) {
                verseNums += "-" + Integer.toString(endVerse);
            }
        }
        
        return verseNums;
    }
    
    public boolean hasVerses() {
        return (startVerse > 0);
    }
    
    public int getStartVerse() {
        return startVerse;
    }
    
    public int getEndVerse() {
        return endVerse;
    }
}

/*
 * Answers fixed facts about each book from one table keyed by a three-character book code: a
 * number, a category, a group and a chapter count. Each lookup scans the rows in order, compares
 * the code ignoring case and stops at the first match. When no row matches, it returns a default
 * value instead.
 */
package org.renvaren.app.bible.model;

import org.renvaren.app.lib.common.util.StringUtil;

public class BookTable {
    
    /**
     * Each row holds code, book number, category, group and chapter count, read by column index 0
     * to 4 below. Numbers and counts must stay parseable integers. A count may be empty, which
     * getChapterCount reads as zero. There are 85 rows: 39 OT, 18 DC, 27 NT and GLO.
     */
    private static final String[][] books = new String[][] {
        {"GEN", "1", "OT", "Pentateuch", "50"},
        {"EXO", "2", "OT", "Pentateuch", "40"},
        {"LEV", "3", "OT", "Pentateuch", "27"},
        {"NUM", "4", "OT", "Pentateuch", "36"},
        {"DEU", "5", "OT", "Pentateuch", "34"},
        {"JOS", "6", "OT", "Historical", "24"},
        {"JDG", "7", "OT", "Historical", "21"},
        {"RUT", "8", "OT", "Historical", "4"},
        {"1SA", "9", "OT", "Historical", "31"},
        {"2SA", "10", "OT", "Historical", "24"},
        {"1KI", "11", "OT", "Historical", "22"},
        {"2KI", "12", "OT", "Historical", "25"},
        {"1CH", "13", "OT", "Historical", "29"},
        {"2CH", "14", "OT", "Historical", "36"},
        {"EZR", "15", "OT", "Historical", "10"},
        {"NEH", "16", "OT", "Historical", "13"},
        {"EST", "17", "OT", "Historical", "16"},
        {"JOB", "18", "OT", "PoetryWisdom", "42"},
        {"PSA", "19", "OT", "PoetryWisdom", "150"},
        {"PRO", "20", "OT", "PoetryWisdom", "31"},
        {"ECC", "21", "OT", "PoetryWisdom", "12"},
        {"SNG", "22", "OT", "PoetryWisdom", "8"},
        {"ISA", "23", "OT", "MajorProphet", "66"},
        {"JER", "24", "OT", "MajorProphet", "52"},
        {"LAM", "25", "OT", "MajorProphet", "5"},
        {"EZK", "26", "OT", "MajorProphet", "48"},
        {"DAN", "27", "OT", "MajorProphet", "14"},
        {"HOS", "28", "OT", "MinorProphet", "14"},
        {"JOL", "29", "OT", "MinorProphet", "4"},
        {"AMO", "30", "OT", "MinorProphet", "9"},
        {"OBA", "31", "OT", "MinorProphet", "1"},
        {"JON", "32", "OT", "MinorProphet", "4"},
        {"MIC", "33", "OT", "MinorProphet", "7"},
        {"NAM", "34", "OT", "MinorProphet", "3"},
        {"HAB", "35", "OT", "MinorProphet", "3"},
        {"ZEP", "36", "OT", "MinorProphet", "3"},
        {"HAG", "37", "OT", "MinorProphet", "2"},
        {"ZEC", "38", "OT", "MinorProphet", "14"},
        {"MAL", "39", "OT", "MinorProphet", "3"},
        {"TOB", "80", "DC", "Deuterocanonical", ""},
        {"JDT", "81", "DC", "Deuterocanonical", ""},
        {"ESG", "82", "DC", "Deuterocanonical", ""},
        {"WIS", "83", "DC", "Deuterocanonical", ""},
        {"SIR", "84", "DC", "Deuterocanonical", ""},
        {"BAR", "85", "DC", "Deuterocanonical", ""},
        {"LJE", "86", "DC", "Deuterocanonical", ""},
        {"S3Y", "87", "DC", "Deuterocanonical", ""},
        {"SUS", "88", "DC", "Deuterocanonical", ""},
        {"BEL", "89", "DC", "Deuterocanonical", ""},
        {"1MA", "90", "DC", "Deuterocanonical", ""},
        {"2MA", "91", "DC", "Deuterocanonical", ""},
        {"1ES", "92", "DC", "Deuterocanonical", ""},
        {"MAN", "93", "DC", "Deuterocanonical", ""},
        {"PS2", "94", "DC", "Deuterocanonical", ""},
        {"3MA", "95", "DC", "Deuterocanonical", ""},
        {"2ES", "96", "DC", "Deuterocanonical", ""},
        {"4MA", "97", "DC", "Deuterocanonical", ""},
        {"MAT", "140", "NT", "Gospel", "28"},
        {"MRK", "141", "NT", "Gospel", "16"},
        {"LUK", "142", "NT", "Gospel", "24"},
        {"JHN", "143", "NT", "Gospel", "21"},
        {"ACT", "144", "NT", "Acts", "28"},
        {"ROM", "145", "NT", "PaulineEpistle", "16"},
        {"1CO", "146", "NT", "PaulineEpistle", "16"},
        {"2CO", "147", "NT", "PaulineEpistle", "13"},
        {"GAL", "148", "NT", "PaulineEpistle", "6"},
        {"EPH", "149", "NT", "PaulineEpistle", "6"},
        {"PHP", "150", "NT", "PaulineEpistle", "4"},
        {"COL", "151", "NT", "PaulineEpistle", "4"},
        {"1TH", "152", "NT", "PaulineEpistle", "5"},
        {"2TH", "153", "NT", "PaulineEpistle", "3"},
        {"1TI", "154", "NT", "PaulineEpistle", "6"},
        {"2TI", "155", "NT", "PaulineEpistle", "4"},
        {"TIT", "156", "NT", "PaulineEpistle", "3"},
        {"PHM", "157", "NT", "PaulineEpistle", "1"},
        {"HEB", "158", "NT", "GeneralEpistle", "13"},
        {"JAS", "159", "NT", "GeneralEpistle", "5"},
        {"1PE", "160", "NT", "GeneralEpistle", "5"},
        {"2PE", "161", "NT", "GeneralEpistle", "3"},
        {"1JN", "162", "NT", "GeneralEpistle", "5"},
        {"2JN", "163", "NT", "GeneralEpistle", "1"},
        {"3JN", "164", "NT", "GeneralEpistle", "1"},
        {"JUD", "165", "NT", "GeneralEpistle", "1"},
        {"REV", "166", "NT", "Revelation", "22"},
        
        {"GLO", "170", "", "", ""}
    };
    
    /**
     * Every method is static, and an instance holds no state.
     */
    public BookTable() {
    }
    
    /**
     * Unknown or null codes give 1000, which is larger than every number in the table; GEN gives 1
     * and MAT gives 140.
     */
    public static int getBookNumber(String abbr) {
        int bookNumber = 1000;
        
        // A linear scan where break keeps the first matching row; this is the same pattern used by
        // each lookup below.
        for (int i = 0; i < books.length; i++) {
            if (books[i][0].equalsIgnoreCase(abbr)) {
                bookNumber = Integer.parseInt(books[i][1]);
                break;
            }
        }
        
        return bookNumber;
    }

    /**
     * Returns column 2 of the matching row, so gen gives OT. An unknown code, or GLO, gives an
     * empty string.
     */
    public static String getCategory(String abbr) {
        String cat = "";
        
        for (int i = 0; i < books.length; i++) {
            if (books[i][0].equalsIgnoreCase(abbr)) {
                cat = books[i][2];
                break;
            }
        }
        
        return cat;
    }

    /**
     * Returns column 3, so PSA gives PoetryWisdom. Unknown codes and GLO give an empty string.
     */
    public static String getGroup(String abbr) {
        String group = "";
        
        for (int i = 0; i < books.length; i++) {
            if (books[i][0].equalsIgnoreCase(abbr)) {
                group = books[i][3];
                break;
            }
        }
        
        return group;
    }
    
    /**
     * Returns column 4 as a number, so PSA gives 150. Rows with an empty count, such as TOB and
     * GLO, and unknown codes all give 0.
     */
    public static int getChapterCount(String abbr) {
        int count = 0;
        
        for (int i = 0; i < books.length; i++) {
            if (books[i][0].equalsIgnoreCase(abbr)) {
                String countStr = books[i][4];
                // Skipping empty counts keeps parseInt from throwing on the DC rows and the GLO
                // row.
                if (StringUtil.isNotEmpty(countStr)) {
                    count = Integer.parseInt(countStr);
                }
                break;
            }
        }
        
        return count;
    }
}

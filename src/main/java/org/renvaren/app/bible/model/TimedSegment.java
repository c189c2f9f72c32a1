/*
 * Holds a labelled time span and converts start and end times, given as strings of seconds, into
 * whole milliseconds. A comma in the string selects French number parsing, where the comma is the
 * decimal mark. Otherwise UK parsing with a dot is used.
 */
package org.renvaren.app.bible.model;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class TimedSegment {

    private int startMillis;
    private int endMillis;
    private String label;
    private BreakLevel level;
    private String note;
    
    public TimedSegment(String startTime, String endTime, String data) {
        setStartMillis(startTime);
        setEndMillis(endTime);
        label = data;
        // The note starts empty, and the level stays null until setLevel is called.
        note = "";
    }
    
    public int getStartMillis() {
        return this.startMillis;
    }
    
    public void setStartMillis(String startMillis) {
        try {
            NumberFormat nf = (startMillis.contains(",") ? NumberFormat.getInstance(
                Locale.FRANCE) : NumberFormat.getInstance(Locale.UK));
            // Converts seconds to rounded milliseconds: "1,5" gives 1500 and "2.25" gives 2250.
            // Unparseable input gives 0.
            this.startMillis = Math.round(nf.parse(startMillis).floatValue() * 1000);
        } catch (ParseException ex) {
            this.startMillis = 0;
        }
    }
    
    public void setLevel(BreakLevel level) {
        this.level = level;
    }
    
    public int getEndMillis() {
        return endMillis;
    }
    
    /**
     * Sets milliseconds directly, with no parsing or rounding.
     */
    public void setEndMillis(int endMillis) {
        this.endMillis = endMillis;
    }
    
    public void setEndMillis(String endMillis) {
        try {
            NumberFormat nf = (endMillis.contains(",") ? NumberFormat.getInstance(
                Locale.FRANCE) : NumberFormat.getInstance(Locale.UK));
            // Same conversion as the start time, so "0,75" gives 750.
            this.endMillis = Math.round(nf.parse(endMillis).floatValue() * 1000);
        } catch (ParseException ex) {
            this.endMillis = 0;
        }
    }

    public String getLabel() {
        return label;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }
    
    public BreakLevel getLevel() {
        return level;
    }
    
    public void setNote(String note) {
        this.note = note;
    }
    
    public String getNote() {
        return note;
    }
}

/*
 * Keeps a chapter's TimedSegments in an ArrayList and finds one by label with a front-to-back
 * scan, so when two segments share a label the one added earlier is found.
 */
package org.renvaren.app.bible.model;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The chapter's TimedSegments, in the order they are added.
 */
public class ChapterIntro extends ArrayList {

    public ChapterIntro() {
    }

    /**
     * Returns the first segment with that label, or null.
     */
    public TimedSegment getSegment(String label) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            TimedSegment segment = (TimedSegment)it.next();
            if (label.equals(segment.getLabel())) {
                return segment;
            }
        }

        return null;
    }

    public boolean hasContent() {
        return (size() > 0);
    }
}

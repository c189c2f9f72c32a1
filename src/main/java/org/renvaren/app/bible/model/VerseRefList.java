/*
 * A list of verse references whose add method returns the new entry's zero-based index.
 */
package org.renvaren.app.bible.model;

import java.util.ArrayList;

public class VerseRefList extends ArrayList {
    
    public VerseRefList() {
    }

    public int addReference(VerseRef ref) {
        add(ref);
        return (this.size() - 1);
    }
}

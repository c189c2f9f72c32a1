/*
 * Builds a static table from tag to kind once, at class load, out of space-separated tag lists,
 * and answers each lookup as an EnumSet so callers can test membership without checking for null.
 * If a tag were listed under two kinds, only the kind added last would remain, because each later
 * put replaces the earlier entry.
 */
package org.renvaren.app.lib.bible.parser.markers;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class MarkerTypes {

    private static final Map<String, MarkerType> types = new HashMap<String, MarkerType>();

    static {
        add(MarkerType.SUB_HEADING, "s s1 s2 s3 s4 ms ms1 ms2 ms3 mr sr r d sp is is1 is2 imt imt1 imt2");
        add(MarkerType.BLANK_LINE, "b ib");
        add(MarkerType.PARAGRAPH, "p m pi pi1 pi2 pi3 mi nb pc pr pm pmo pmc pmr cls ip im ipi imi ipq imq ipr");
        add(MarkerType.POETRY, "q q1 q2 q3 q4 qc qr qm qm1 qm2 qm3");
        add(MarkerType.LIST, "li li1 li2 li3 li4 io io1 io2 io3 io4");
    }

    private static void add(MarkerType type, String tags) {
        for (String tag : tags.split(" ")) {
            types.put(tag, type);
        }
    }

    /**
     * Empty for a tag of no type, such as c, cl or v, and for null.
     */
    public static EnumSet<MarkerType> typesOf(String tag) {
        EnumSet<MarkerType> set = EnumSet.noneOf(MarkerType.class);
        MarkerType type = types.get(tag);
        if (type != null) {
            set.add(type);
        }
        return set;
    }
}

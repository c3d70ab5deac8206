/*
 * Orders sessions by scheme day, then by the value getStartOffset(1) returns, and last by
 * lower-cased title through the Swedish collator.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

/**
 * Orders sessions by day, then start time, then title.
 */
public class TimeComparator implements Comparator<PdfObject> {

    @Override
    public int compare(PdfObject p1, PdfObject p2) {
        if (p1.getSchemeDetail() != p2.getSchemeDetail()) {
            // Returns only -1 or 1 rather than subtracting the two values, so the sign cannot flip
            // on large ints.
            return p1.getSchemeDetail() < p2.getSchemeDetail() ? -1 : 1;
        }
        int start1 = p1.getStartOffset(1);
        int start2 = p2.getStartOffset(1);
        if (start1 != start2) {
            return start1 < start2 ? -1 : 1;
        }
        // Same day and same start offset fall through to the title, and equal titles give 0.
        return StringComparatorHelper.compare(p1.getTitle().toLowerCase(), p2.getTitle().toLowerCase());
    }
}

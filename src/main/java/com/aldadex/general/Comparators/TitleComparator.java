/*
 * Orders sessions by title alone. Titles are lower-cased and compared with the Swedish collator,
 * so equal titles tie at 0.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

/**
 * Orders sessions by title.
 */
public class TitleComparator implements Comparator<PdfObject> {

    @Override
    public int compare(PdfObject p1, PdfObject p2) {
        return StringComparatorHelper.compare(p1.getTitle().toLowerCase(), p2.getTitle().toLowerCase());
    }
}

package com.aldadex.general.Comparators;

import java.text.Collator;
import java.util.Locale;

/**
 * Compares texts in Swedish collation order (å, ä, ö after z).
 */
public class StringComparatorHelper {

    private static final Collator collator = Collator.getInstance(new Locale("sv", "SE"));

    public static int compare(String s1, String s2) {
        synchronized (collator) {
            return collator.compare(s1, s2);
        }
    }
}

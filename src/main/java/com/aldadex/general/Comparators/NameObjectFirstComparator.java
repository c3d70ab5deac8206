/*
 * Sorts NameObjects by first name and breaks ties by last name. Both names are lower-cased and
 * compared through StringComparatorHelper's Swedish collator.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.NameObject;

import java.util.Comparator;

/**
 * Orders persons by first name, then last name.
 */
public class NameObjectFirstComparator implements Comparator<NameObject> {

    @Override
    public int compare(NameObject n1, NameObject n2) {
        int result = StringComparatorHelper.compare(n1.getFirstName().toLowerCase(), n2.getFirstName().toLowerCase());
        // Only equal first names reach the last-name step. For example, "Anna Berg" and "anna
        // Lind" match on "anna", then "berg" sorts before "lind", so the result is negative.
        if (result == 0) {
            result = StringComparatorHelper.compare(n1.getLastName().toLowerCase(), n2.getLastName().toLowerCase());
        }
        return result;
    }
}

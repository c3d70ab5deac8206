/*
 * Compares room-name strings so that numeric rooms come first in numeric order, and the remaining
 * names follow Swedish collation of their lowercased text.
 */
package com.aldadex.general.Comparators;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class RoomStringComparator implements Comparator<String>
{
    /**
     * Created once in the constructor with a Swedish locale, so letters such as å, ä and ö sort
     * after z.
     */
    private Collator collator;

    public RoomStringComparator()
    {
        collator = Collator.getInstance(new Locale("sv", "SE"));
    }
    public int compare(String s1, String s2)
    {
        // Spaces are stripped here as well, so "1 2" parses as 12. RoomComparator keeps inner
        // spaces and would treat that name as text.
        String normalized1 = s1.toLowerCase().trim().replace(":","").replace(" ","");
        String normalized2 = s2.toLowerCase().trim().replace(":","").replace(" ","");

        int i1 = 0;
        int i2 = 0;
        boolean isInt1 = false;
        boolean isInt2 = false;
        try
        {
            i1 = Integer.parseInt(normalized1);
            isInt1 = true;
        }catch(NumberFormatException e){}
        try
        {
            i2 = Integer.parseInt(normalized2);
            isInt2 = true;
        }catch(NumberFormatException e){}

        if(isInt1 && isInt2)
        {
            return (i1 - i2);
        }else if(isInt1 && !isInt2)
        {
            return -1; // Return the int first always.
        }else if(!isInt1 && isInt2)
        {
            return 1;  // Return the int first always.
        }

        // The collator sees the original strings, lowercased but not trimmed or stripped of colons
        // and spaces.
        int temp = collator.compare(s1.toLowerCase(), s2.toLowerCase());
        if(temp == 0)
        {
            return collator.compare(s1.toLowerCase(), s2.toLowerCase());
        }else
        {
            return temp;
        }

    }
}

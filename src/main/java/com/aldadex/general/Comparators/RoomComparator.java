/*
 * Orders PdfObject entries by room name: names that parse as an integer after trimming and
 * removing colons come first, in numeric order. All other names are compared by
 * StringComparatorHelper on their lowercased form, and equal room names fall back to comparing
 * lowercased times.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

public class RoomComparator implements Comparator<Object>
{
    public int compare(Object o1, Object o2)
    {
        if(o1 instanceof PdfObject)
        {
            PdfObject pdf1 = (PdfObject)o1;
            PdfObject pdf2 = (PdfObject)o2;

            // These normalized copies are used only for the integer test, so "10:" and " 10" both
            // parse as 10. The string comparison further down still sees the untrimmed names, only
            // lowercased.
            String s1 = pdf1.getRoomName().toLowerCase().trim().replace(":", "");
            String s2 = pdf2.getRoomName().toLowerCase().trim().replace(":", "");

            int intConv1 = 0;
            int intConv2 = 0;
            boolean isInt1 = false;
            boolean isInt2 = false;
            try
            {
                intConv1 = Integer.parseInt(s1);
                isInt1 = true;
            }catch(NumberFormatException e){
            }
            try
            {
                intConv2 = Integer.parseInt(s2);
                isInt2 = true;
            }catch(NumberFormatException e){
            }

            if(isInt1 && isInt2)
            {
                // For "2" against "10" this gives 2 - 10 = -8, so room 2 sorts before room 10
                // rather than after it as plain text would.
                return intConv1 - intConv2;
            }else if(isInt1 && !isInt2)
            {
                return -1; // Return the int first always.
            }else if(!isInt1 && isInt2)
            {
                return 1;  // Return the int first always.
            }

            int stringValue = StringComparatorHelper.compare(pdf1.getRoomName().toLowerCase(), pdf2.getRoomName().toLowerCase());
            if(stringValue == 0)
            {
                return StringComparatorHelper.compare(pdf1.getTime().toLowerCase(), pdf2.getTime().toLowerCase());
            }else
            {
                return stringValue;
            }

        }
        // When the first argument is not a PdfObject, the pair counts as equal.
        return 0;
    }
}

package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

public class RoomComparator implements Comparator<Object>
{
    public int compare(Object o1, Object o2)
    {
        if(o1 instanceof PdfObject)
        {
            PdfObject o1Asset = (PdfObject)o1;
            PdfObject o2Asset = (PdfObject)o2;

            String s1 = o1Asset.getRoomName().toLowerCase().trim().replace(":", "");
            String s2 = o2Asset.getRoomName().toLowerCase().trim().replace(":", "");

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
                return intConv1 - intConv2;
            }else if(isInt1 && !isInt2)
            {
                return -1; // Return the int first always.
            }else if(!isInt1 && isInt2)
            {
                return 1;  // Return the int first always.
            }

            int stringValue = StringComparatorHelper.compare(o1Asset.getRoomName().toLowerCase(), o2Asset.getRoomName().toLowerCase());
            if(stringValue == 0)
            {
                return StringComparatorHelper.compare(o1Asset.getTime().toLowerCase(), o2Asset.getTime().toLowerCase());
            }else
            {
                return stringValue;
            }

        }
        return 0;
    }
}

package com.aldadex.general.objects;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of the objects read from plist dictionaries: typed reads that never throw (a missing or
 * unreadable value gives "", -1, false or the given default) and the "worth writing" tests used
 * when objects are written back to dictionaries.
 */
public class PlistObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public PlistObject() {
    }

    /**
     * Text of a string, number or boolean value; "" when the key is missing.
     */
    public String getStringFromDic(String key, NSDictionary dic) {
        NSObject o = dic == null ? null : dic.objectForKey(key);
        if (o == null)
            return "";
        if (o instanceof NSString)
            return ((NSString) o).getContent();
        if (o instanceof NSNumber) {
            NSNumber n = (NSNumber) o;
            if (n.isBoolean())
                return "" + n.boolValue();
            if (n.isInteger())
                return "" + n.longValue();
            return "" + n.doubleValue();
        }
        return o.toString();
    }

    /**
     * -1 when the key is missing or the value is not a number.
     */
    public int getIntegerFromDic(String key, NSDictionary dic) {
        return (int) getLongFromDic(key, -1, dic);
    }

    public long getLongFromDic(String key, long def, NSDictionary dic) {
        NSObject o = dic == null ? null : dic.objectForKey(key);
        if (o instanceof NSNumber)
            return ((NSNumber) o).longValue();
        if (o instanceof NSString) {
            try {
                return Long.parseLong(((NSString) o).getContent().trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public double getDoubleFromDic(String key, double def, NSDictionary dic) {
        NSObject o = dic == null ? null : dic.objectForKey(key);
        if (o instanceof NSNumber)
            return ((NSNumber) o).doubleValue();
        if (o instanceof NSString) {
            try {
                return Double.parseDouble(((NSString) o).getContent().trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    /**
     * false when the key is missing.
     */
    public boolean getBooleanFromDic(String key, NSDictionary dic) {
        return getBooleanFromDic(key, false, dic);
    }

    /**
     * Accepts a boolean, a number (non-zero is true) or the strings "true"/"yes"/"1".
     */
    public boolean getBooleanFromDic(String key, boolean def, NSDictionary dic) {
        NSObject o = dic == null ? null : dic.objectForKey(key);
        if (o instanceof NSNumber)
            return ((NSNumber) o).boolValue();
        if (o instanceof NSString) {
            String s = ((NSString) o).getContent().trim().toLowerCase();
            return s.equals("true") || s.equals("yes") || s.equals("1");
        }
        return def;
    }

    /**
     * A date value, or a number of epoch milliseconds; null when missing.
     */
    public Date getDateFromDic(String key, NSDictionary dic) {
        NSObject o = dic == null ? null : dic.objectForKey(key);
        if (o instanceof NSDate)
            return ((NSDate) o).getDate();
        if (o instanceof NSNumber)
            return new Date(((NSNumber) o).longValue());
        return null;
    }

    /**
     * The dictionary under key, or null.
     */
    public NSDictionary getDictionaryFromDic(String key, NSDictionary dic) {
        NSObject o = dic == null ? null : dic.objectForKey(key);
        return o instanceof NSDictionary ? (NSDictionary) o : null;
    }

    /**
     * The elements of the array under key; empty when missing.
     */
    public NSObject[] getArrayFromDic(String key, NSDictionary dic) {
        NSObject o = dic == null ? null : dic.objectForKey(key);
        return o instanceof NSArray ? ((NSArray) o).getArray() : new NSObject[0];
    }

    public boolean addToDictionary(String value) {
        return value != null && value.length() > 0;
    }

    public boolean addToDictionary(boolean value) {
        return value;
    }

    /**
     * Only positive numbers are written: -1 and 0 mean "no value".
     */
    public boolean addToDictionary(int value) {
        return value > 0;
    }

    public boolean addToDictionary(long value) {
        return value > 0;
    }
}

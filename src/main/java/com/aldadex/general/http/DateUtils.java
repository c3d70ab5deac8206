package com.aldadex.general.http;

import com.aldadex.general.helper.LogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses HTTP dates (Last-Modified): RFC 1123, with the older RFC 1036 and asctime forms as
 * fallbacks.
 */
public class DateUtils {

    private static final String TAG = "DateUtils";

    private static final String[] PATTERNS = {
            "EEE, dd MMM yyyy HH:mm:ss zzz",
            "EEEE, dd-MMM-yy HH:mm:ss zzz",
            "EEE MMM d HH:mm:ss yyyy"
    };

    /**
     * null when the text matches none of the forms.
     */
    public static Date parseDate(String httpDate) {
        String date = httpDate.trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                return format.parse(date);
            } catch (ParseException e) {
                // try the next form
            }
        }
        LogHelper.debug(TAG, "parseDate, unreadable: " + httpDate);
        return null;
    }
}

/*
 * Holds one sent push message, read from a plist dictionary or built directly; it has no setters.
 * The dictionary constructor chains to the other with nulls, so each field first gets its default
 * (empty text, the epoch) before the dictionary's values are written over it.
 */
package com.aldadex.general.push;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.util.Date;

/**
 * A push message already sent to the project (push_list.plist entry): title, message and when
 * (a date; the epoch when missing).
 */
public class SentPush extends PlistObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String message;
    private Date when;

    public SentPush(String title, String message, Date when) {
        this.title = title == null ? "" : title;
        this.message = message == null ? "" : message;
        this.when = when == null ? new Date(0) : when;
    }

    public SentPush(NSDictionary dic) {
        this(null, null, null);
        title = getStringFromDic("title", dic);
        message = getStringFromDic("message", dic);
        Date d = getDateFromDic("when", dic);
        // Only a non-null date replaces the epoch default.
        if (d != null)
            when = d;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Date getWhen() {
        return when;
    }

    @Override
    public String toString() {
        return "SentPush " + when + ": " + title;
    }
}

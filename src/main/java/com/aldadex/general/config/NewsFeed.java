/*
 * Reads the news ticker's colours and message interval from one dictionary, replacing empty colour
 * strings and non-positive timers with fixed fallbacks so the getters never return blanks or a
 * zero interval.
 */
package com.aldadex.general.config;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

/**
 * Look of the home screen's news ticker, from home_config.plist "newsFeed": backgroundColor,
 * textColor ("#RRGGBB") and timer (seconds per message, 5 when not given).
 */
public class NewsFeed extends PlistObject {

    private String backgroundColor;
    private String textColor;
    private int timer;

    public NewsFeed(NSDictionary dic) {
        backgroundColor = getStringFromDic("backgroundColor", dic);
        if (backgroundColor.length() == 0)
            backgroundColor = "#333333";
        textColor = getStringFromDic("textColor", dic);
        if (textColor.length() == 0)
            textColor = "#FFFFFF";
        timer = getIntegerFromDic("timer", dic);
        // Zero and negative values both become 5, so a timer of 0 or -2 gives five seconds.
        if (timer <= 0)
            timer = 5;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public int getTimer() {
        return timer;
    }

    @Override
    public String toString() {
        return "NewsFeed " + backgroundColor + "/" + textColor + ", every " + timer + " s";
    }
}

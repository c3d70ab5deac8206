/*
 * Wraps one diagnose entry from a plist dictionary, read once in the constructor and exposed
 * through getters with no setters.
 */
package com.aldadex.general.diagnoseList;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

/**
 * One entry of a diagnose list plist: id, title and text (HTML).
 */
public class Diagnose extends PlistObject {

    private int id;
    private String title;
    private String text;

    public Diagnose(NSDictionary dic) {
        // The id is taken as given, with no range check.
        id = getIntegerFromDic("id", dic);
        title = getStringFromDic("title", dic);
        text = getStringFromDic("text", dic);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}

/*
 * Holds one project entry read from a plist dictionary through PlistObject's helpers; the values
 * are set once in the constructor and only read after that.
 */
package com.aldadex.general.cme.objects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

/**
 * A project that gives CME credits (cme_projects.plist entry): name, title and credits.
 */
public class CMEProject extends PlistObject {

    private String name;
    private String title;
    private int credits;

    public CMEProject(NSDictionary dic) {
        name = getStringFromDic("name", dic);
        title = getStringFromDic("title", dic);
        // A negative credit value is clamped, so -2 becomes 0 and the credits are never below 0.
        credits = Math.max(0, getIntegerFromDic("credits", dic));
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public int getCredits() {
        return credits;
    }
}

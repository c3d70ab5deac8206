package com.aldadex.general.myEventView;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

/**
 * One "My event" row from my_event_config.plist: title ("" = the default label of the
 * controller), controller (myschedule, favorized_exhibitors, favorized_abstracts,
 * favorized_authors, mynotes, myscanned) and image (icon name). Never null.
 */
public class MyEventObject extends PlistObject {

    private String title;
    private String controller;
    private String image;

    public MyEventObject(NSDictionary dic) {
        title = getStringFromDic("title", dic);
        controller = getStringFromDic("controller", dic);
        image = getStringFromDic("image", dic);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public String getController() {
        return controller;
    }

    public String getImage() {
        return image;
    }

    @Override
    public String toString() {
        return "MyEventObject " + controller + ": " + title;
    }
}

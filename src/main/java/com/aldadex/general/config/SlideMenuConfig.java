package com.aldadex.general.config;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;

/**
 * The side menu from sliding_menu.plist: "items", HomeButton dictionaries in menu order (text,
 * method, object, foregroundImage as the icon), opened like home tiles.
 */
public class SlideMenuConfig extends PlistObject {

    private ArrayList<HomeButton> items;

    public SlideMenuConfig() {
        items = new ArrayList<HomeButton>();
    }

    public SlideMenuConfig(NSDictionary dic) {
        this();
        for (NSObject o : getArrayFromDic("items", dic)) {
            if (o instanceof NSDictionary)
                items.add(new HomeButton((NSDictionary) o));
        }
    }

    public ArrayList<HomeButton> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "SlideMenuConfig " + items.size() + " items";
    }
}

package com.aldadex.general.objects;

import com.aldadex.general.config.HomeButton;

/**
 * Navigation target handed to Global.homeButtonOnClick: a title, the method naming the screen
 * (e.g. "scheduleButtonOnClick", "INFO_INNER", "NEWS_FEED"), a list (file or list name the
 * screen reads, e.g. "about.plist") and an id within that list.
 */
public class Pushable {

    private String title;
    private String method;
    private String list;
    private String id;

    public Pushable(String title, String method, String list, String id) {
        this.title = title == null ? "" : title;
        this.method = method == null ? "" : method;
        this.list = list == null ? "" : list;
        this.id = id == null ? "" : id;
    }

    /**
     * A home tile: its text, its method, and its object as the list.
     */
    public Pushable(HomeButton button) {
        this(button.getLocalizedText(), button.getMethod(), button.getObject(), "");
    }

    public String getTitle() {
        return title;
    }

    public String getMethod() {
        return method;
    }

    public String getList() {
        return list;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Pushable " + method + ": " + title + ", list " + list + ", id " + id;
    }
}

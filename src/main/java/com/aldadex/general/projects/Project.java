package com.aldadex.general.projects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * A conference project (projects.plist entry): name (the project id used in paths and pushes)
 * and title. Two projects are equal when their names are.
 */
public class Project extends PlistObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String title;

    public Project(String name, String title) {
        this.name = name == null ? "" : name;
        this.title = title == null ? "" : title;
    }

    public Project(NSDictionary dic) {
        this(null, null);
        name = getStringFromDic("name", dic);
        title = getStringFromDic("title", dic);
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Project && name.equals(((Project) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}

/*
 * Holds a category's id, long and short names and display color, read from a plist dictionary and
 * written back to one.
 */
package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

public class Category extends PlistObject implements Serializable{

    private int id;
    private String name;
    private String shortName;
    private String color;

    /**
     * An empty category has id -1, so equals falls back to comparing names.
     */
    public Category(){
        id = -1;
        name = "";
        shortName = "";
        color = "";
    }

    public Category(NSDictionary dic) {
        setId(getIntegerFromDic("id", dic));
        setName(getStringFromDic("longStr", dic));
        setShortName(getStringFromDic("shortStr", dic));
        // Adds a leading # when it is missing, so "ff8800" becomes "#ff8800". An empty color stays
        // empty, and one already starting with # is kept.
        String color = getStringFromDic("color", dic);
        if(color.length() > 0 && !color.startsWith("#"))
            color = "#"+color;

        setColor(color);
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getShortName() {
        return shortName;
    }
    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Writes id only when addToDictionary accepts it, then longStr and shortStr under the keys the
     * dictionary constructor reads. Color is not written.
     */
    public NSDictionary toDictionary(){
        NSDictionary dic = new NSDictionary();
        if(addToDictionary(id)) dic.put("id", id);
        dic.put("longStr", name);
        dic.put("shortStr", shortName);
        return dic;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof Category){
            Category category = (Category) o;
            boolean equal = false;
            // If either id is positive the ids decide, so ids 3 and -1 differ even when the names
            // match. Only when both ids are zero or negative are the name and short name compared.
            if(id > 0 || category.id > 0){
                equal = id == category.id;
            }else{
                equal = name.equals(category.name) && shortName.equals(category.shortName);
            }
            return equal;
        }
        return super.equals(o);
    }
}

package com.aldadex.general.formView;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;

/**
 * One section of a form (form*.plist entry): title and the labels of its fields.
 */
public class FormSectionObject extends PlistObject {

    private String title;
    private ArrayList<String> fields;

    public FormSectionObject(NSDictionary dic) {
        title = getStringFromDic("title", dic);
        fields = new ArrayList<String>();
        for (NSObject o : getArrayFromDic("fields", dic))
            fields.add(o.toString());
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getFields() {
        return fields;
    }
}

package com.aldadex.general.config;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.util.HashMap;

/**
 * Free key/value configuration of a project (a config*.plist dictionary), values as text.
 */
public class ConfigList extends PlistObject {

    private HashMap<String, String> values;

    public ConfigList(NSDictionary dic) {
        values = new HashMap<String, String>();
        for (String key : dic.allKeys())
            values.put(key, getStringFromDic(key, dic));
    }

    /**
     * "" when the key is not set.
     */
    public String getValue(String key) {
        String v = values.get(key);
        return v == null ? "" : v;
    }

    @Override
    public String toString() {
        return "ConfigList " + values;
    }
}

package com.aldadex.general.exhibitorView;

import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An exhibitor from exhibitors.plist, or an info entry from about.plist. Keys: id (text), title,
 * slogan, room (name shown), roomId (a map_info room id, "" = no stand on the map), extraInfo
 * (HTML), logo and miniLogo (a name starting with "/" is a file in the storage folder, unpacked
 * from exhibitor_logos.zip; other names are bundled images), type ("SETTINGS" marks the settings
 * info entry), contacts (dictionaries longStr = address/number/URL, shortStr = label). Strings
 * are never null.
 */
public class ExhibitorObject extends PlistObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String slogan;
    private String room;
    private String roomId;
    private String extraInfo;
    private String logo;
    private String miniLogo;
    private String type;
    private ArrayList<LongShortCombo> contactArray;

    public ExhibitorObject(NSDictionary dic) {
        id = getStringFromDic("id", dic);
        title = getStringFromDic("title", dic);
        slogan = getStringFromDic("slogan", dic);
        room = getStringFromDic("room", dic);
        roomId = getStringFromDic("roomId", dic);
        extraInfo = getStringFromDic("extraInfo", dic);
        logo = getStringFromDic("logo", dic);
        miniLogo = getStringFromDic("miniLogo", dic);
        type = getStringFromDic("type", dic);
        contactArray = new ArrayList<LongShortCombo>();
        for (NSObject o : getArrayFromDic("contacts", dic)) {
            if (o instanceof NSDictionary) {
                NSDictionary c = (NSDictionary) o;
                contactArray.add(new LongShortCombo(getStringFromDic("longStr", c), getStringFromDic("shortStr", c)));
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getRoom() {
        return room;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getLogo() {
        return logo;
    }

    public String getMiniLogo() {
        return miniLogo;
    }

    public String getType() {
        return type;
    }

    public ArrayList<LongShortCombo> getContactArray() {
        return contactArray;
    }

    /**
     * Same exhibitor when the ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ExhibitorObject && id.equals(((ExhibitorObject) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "ExhibitorObject " + id + ": " + title + ", room " + roomId;
    }
}

package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * One map from map_config.plist: id, title and image (a file name in the storage folder, unpacked
 * from images.zip). Its rooms are the MapRoomObjects whose mapId is this id.
 */
public class MapObject extends PlistObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String image;

    public MapObject(String id, String title, String image) {
        this.id = id;
        this.title = title;
        this.image = image;
    }

    public MapObject(NSDictionary dic) {
        id = getStringFromDic("id", dic);
        title = getStringFromDic("title", dic);
        image = getStringFromDic("image", dic);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    @Override
    public String toString() {
        return "MapObject " + id + ": " + title + ", image " + image;
    }
}

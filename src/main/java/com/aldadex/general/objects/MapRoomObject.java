package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * One room on a map, from map_info.plist: id (the roomId of sessions and exhibitors), name, mapId,
 * and the room's rectangle x, y, w, h as fractions (0..1) of the map image's width and height.
 */
public class MapRoomObject extends PlistObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String mapId;
    private double x;
    private double y;
    private double w;
    private double h;

    public MapRoomObject(NSDictionary dic) {
        id = getStringFromDic("id", dic);
        name = getStringFromDic("name", dic);
        mapId = getStringFromDic("mapId", dic);
        x = getDoubleFromDic("x", 0, dic);
        y = getDoubleFromDic("y", 0, dic);
        w = getDoubleFromDic("w", 0, dic);
        h = getDoubleFromDic("h", 0, dic);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMapId() {
        return mapId;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getW() {
        return w;
    }

    public double getH() {
        return h;
    }

    @Override
    public String toString() {
        return "MapRoomObject " + id + ": " + name + " on map " + mapId;
    }
}

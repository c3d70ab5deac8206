package com.aldadex.general.objects;

import com.aldadex.general.global.Global;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * One programme item (session, presentation, BLOCK of presentations) read from a scheme.plist
 * event dictionary. Keys: id, title, type, typeShort, start/end ("HH:mm"), room, roomName, roomId,
 * approved (default true), spanning, useCount, email, abstract (HTML), categories (Category
 * dictionaries), authors and innerEvents (event dictionaries of a BLOCK).
 * <p>
 * An authors entry is either a reference {no_id, showInCell, guestSpeaker, role}, resolved at call
 * time through Global's name-objects map, or a whole person dictionary (it has "first" or "last"),
 * used as it is. role "coauthor" is left out by getNameObjectsJustAuthAndMod. The day index
 * (schemeDetail) and the date are set by the parser from the day the event is listed under.
 */
public class PdfObject extends PlistObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String type;
    private String typeShort;
    private String startTime;
    private String endTime;
    private String room;
    private String roomName;
    private String roomId;
    private boolean schemeApproved;
    private boolean spanning;
    private boolean useCount;
    private String email;
    private String abstractText;
    private int schemeDetail;
    private String date;
    private ArrayList<Category> categories;
    private ArrayList<NameHolder> nameHolders;
    private ArrayList<String> roles;
    private ArrayList<NameObject> inlineNameObjects;
    private ArrayList<PdfObject> innerEvents;

    public PdfObject() {
        id = -1;
        title = "";
        type = "";
        typeShort = "";
        startTime = "";
        endTime = "";
        room = "";
        roomName = "";
        roomId = "";
        schemeApproved = true;
        email = "";
        abstractText = "";
        schemeDetail = -1;
        date = "";
        categories = new ArrayList<Category>();
        nameHolders = new ArrayList<NameHolder>();
        roles = new ArrayList<String>();
        inlineNameObjects = new ArrayList<NameObject>();
        innerEvents = new ArrayList<PdfObject>();
    }

    /**
     * Inner events get the same day index and date as their BLOCK.
     */
    public PdfObject(NSDictionary dic, int schemeDetail, String date) {
        this();
        id = getIntegerFromDic("id", dic);
        title = getStringFromDic("title", dic);
        type = getStringFromDic("type", dic);
        typeShort = getStringFromDic("typeShort", dic);
        startTime = getStringFromDic("start", dic);
        endTime = getStringFromDic("end", dic);
        room = getStringFromDic("room", dic);
        roomName = getStringFromDic("roomName", dic);
        if (roomName.length() == 0)
            roomName = room;
        roomId = getStringFromDic("roomId", dic);
        schemeApproved = getBooleanFromDic("approved", true, dic);
        spanning = getBooleanFromDic("spanning", dic);
        useCount = getBooleanFromDic("useCount", dic);
        email = getStringFromDic("email", dic);
        abstractText = getStringFromDic("abstract", dic);
        this.schemeDetail = schemeDetail;
        this.date = date == null ? "" : date;

        for (NSObject o : getArrayFromDic("categories", dic)) {
            if (o instanceof NSDictionary)
                categories.add(new Category((NSDictionary) o));
        }
        for (NSObject o : getArrayFromDic("authors", dic)) {
            if (!(o instanceof NSDictionary))
                continue;
            NSDictionary a = (NSDictionary) o;
            if (a.containsKey("first") || a.containsKey("last")) {
                inlineNameObjects.add(new NameObject(a));
            } else {
                nameHolders.add(new NameHolder(a));
                String role = getStringFromDic("role", a);
                roles.add(role.length() == 0 ? "author" : role);
            }
        }
        for (NSObject o : getArrayFromDic("innerEvents", dic)) {
            if (o instanceof NSDictionary)
                innerEvents.add(new PdfObject((NSDictionary) o, schemeDetail, date));
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public String getTypeShort() {
        return typeShort;
    }

    /**
     * "HH:mm", "" when not set.
     */
    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * "09:00 - 10:30", or just the start time when there is no end.
     */
    public String getTime() {
        if (endTime.length() == 0)
            return startTime;
        return startTime + " - " + endTime;
    }

    public String getRoom() {
        return room;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * Day index from 0 (the position of the day in scheme.plist); -1 when the event has no day.
     */
    public int getSchemeDetail() {
        return schemeDetail;
    }

    public void setSchemeDetail(int schemeDetail) {
        this.schemeDetail = schemeDetail;
    }

    /**
     * "yyyy-MM-dd" of the event's day.
     */
    public String getDate() {
        return date;
    }

    public boolean isSchemeApproved() {
        return schemeApproved;
    }

    public boolean isSpanning() {
        return spanning;
    }

    public boolean getUseCount() {
        return useCount;
    }

    public String getEmail() {
        return email;
    }

    /**
     * HTML text of the abstract, "" when none.
     */
    public String getAbstract() {
        return abstractText;
    }

    public boolean isBlock() {
        return type.equals("BLOCK");
    }

    /**
     * The presentations inside a BLOCK; empty for other events.
     */
    public ArrayList<PdfObject> getInnerEvents() {
        return innerEvents;
    }

    private static int minutes(String time) {
        int colon = time.indexOf(':');
        if (colon < 0)
            return 0;
        try {
            return Integer.parseInt(time.substring(0, colon).trim()) * 60 + Integer.parseInt(time.substring(colon + 1).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getStartHour() {
        return minutes(startTime) / 60;
    }

    public int getEndHour() {
        return minutes(endTime.length() == 0 ? startTime : endTime) / 60;
    }

    /**
     * Length in minutes; 0 without an end time.
     */
    public int getDuration() {
        if (endTime.length() == 0)
            return 0;
        return Math.max(0, minutes(endTime) - minutes(startTime));
    }

    /**
     * Minutes from midnight to the start, times zoom.
     */
    public int getStartOffset(double zoom) {
        return (int) (minutes(startTime) * zoom);
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    /**
     * -1 when the event has no category.
     */
    public int getCategoryFirstId() {
        return categories.isEmpty() ? -1 : categories.get(0).getId();
    }

    /**
     * The first category id that is in selected; with no selection (null or empty) every category
     * counts, so the first one is given. -1 when none matches.
     */
    public int getCategoryFirstIdWithSelected(HashSet<Integer> selected) {
        if (selected == null || selected.isEmpty())
            return getCategoryFirstId();
        for (Category c : categories) {
            if (selected.contains(c.getId()))
                return c.getId();
        }
        return -1;
    }

    /**
     * The people of the event with the per-event flags of their references, then the people of
     * its inner events (each person once). Referenced ids missing from Global's map are left out.
     */
    public ArrayList<NameObject> getNameObjects() {
        return collectNameObjects(false);
    }

    /**
     * As getNameObjects, without the references whose role is "coauthor".
     */
    public ArrayList<NameObject> getNameObjectsJustAuthAndMod() {
        return collectNameObjects(true);
    }

    private ArrayList<NameObject> collectNameObjects(boolean justAuthAndMod) {
        ArrayList<NameObject> list = ownNameObjects(justAuthAndMod);
        for (PdfObject inner : innerEvents) {
            for (NameObject no : inner.ownNameObjects(justAuthAndMod)) {
                if (!list.contains(no))
                    list.add(no);
            }
        }
        return list;
    }

    private ArrayList<NameObject> ownNameObjects(boolean justAuthAndMod) {
        ArrayList<NameObject> list = new ArrayList<NameObject>();
        HashMap<Integer, NameObject> map = null;
        Global global = Global.getInstance();
        if (global != null && !nameHolders.isEmpty())
            map = global.getNameObjectsMap();
        for (int i = 0; i < nameHolders.size(); i++) {
            NameHolder nh = nameHolders.get(i);
            if (justAuthAndMod && roles.get(i).equals("coauthor"))
                continue;
            NameObject stored = map == null ? null : map.get(nh.getId());
            if (stored == null)
                continue;
            NameObject no = new NameObject(stored);
            no.setShowInCell(nh.getShowInCell());
            no.setGuestSpeaker(nh.isGuestSpeaker());
            list.add(no);
        }
        list.addAll(inlineNameObjects);
        return list;
    }

    /**
     * First and last names of the people marked showInCell, joined by ", "; when nobody is
     * marked, all the event's own people.
     */
    public String getPeopleToShowInCell() {
        ArrayList<NameObject> people = ownNameObjects(false);
        StringBuilder marked = new StringBuilder();
        StringBuilder all = new StringBuilder();
        for (NameObject no : people) {
            String name = no.getFirstLastName();
            if (name.length() == 0)
                continue;
            if (no.getShowInCell())
                marked.append(marked.length() > 0 ? ", " : "").append(name);
            all.append(all.length() > 0 ? ", " : "").append(name);
        }
        return marked.length() > 0 ? marked.toString() : all.toString();
    }

    /**
     * Events are the same when their ids are (falls back to identity without an id).
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PdfObject))
            return false;
        PdfObject other = (PdfObject) o;
        if (id == -1 || other.id == -1)
            return this == other;
        return id == other.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "PdfObject " + id + ": " + title + ", day " + schemeDetail + " " + getTime() + ", room " + room;
    }
}

package com.aldadex.general.plist;

import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.diagnoseList.Diagnose;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.DownloadableFile;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.PlistObject;
import com.aldadex.general.projects.Project;
import com.aldadex.general.push.SentPush;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Reads one plist (XML, binary or ASCII, through dd-plist) and turns it into the app's objects.
 * Nothing throws: an unreadable file or a root of the wrong kind gives null. List files have an
 * array root; settings, home_config, sliding_menu, splash, config, scheme, unconference and
 * localized_strings files have a dictionary root (the object classes name their keys).
 * <p>
 * scheme.plist: {days: [{date "yyyy-MM-dd", title, events: [event dictionaries]}]}; an event's
 * day index is the position of its day.
 */
public class PListHandler {

    private static final String TAG = "PListHandler";

    private final Global global;
    private NSObject root;

    public PListHandler(File file, Global global) {
        this.global = global;
        try {
            root = PropertyListParser.parse(file);
        } catch (Exception e) {
            LogHelper.debug(TAG, "could not parse " + file + ": " + e);
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public PListHandler(InputStream is, Global global) {
        this.global = global;
        try {
            root = PropertyListParser.parse(is);
        } catch (Exception e) {
            LogHelper.debug(TAG, "could not parse stream: " + e);
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                LogHelper.debug(TAG, "close: " + e);
            }
        }
    }

    private NSDictionary rootDictionary() {
        return root instanceof NSDictionary ? (NSDictionary) root : null;
    }

    /**
     * The dictionaries of an array root; null when the root is not an array.
     */
    private ArrayList<NSDictionary> rootDictionaries() {
        if (!(root instanceof NSArray))
            return null;
        ArrayList<NSDictionary> list = new ArrayList<NSDictionary>();
        for (NSObject o : ((NSArray) root).getArray()) {
            if (o instanceof NSDictionary)
                list.add((NSDictionary) o);
        }
        return list;
    }

    /**
     * {image, splashTime (seconds of pause after which the splash shows again)}, stored with
     * Global.setSplashConfig. The dictionary is returned, null when unreadable.
     */
    public NSDictionary parseSplashConfigList(String project) {
        NSDictionary dic = rootDictionary();
        if (dic == null)
            return null;
        PlistObject reader = new PlistObject();
        long seconds = reader.getLongFromDic("splashTime", -1, dic);
        global.setSplashConfig(reader.getStringFromDic("image", dic), seconds < 0 ? -1 : seconds * 1000, project);
        return dic;
    }

    public SettingsList parseSettings(String project) {
        NSDictionary dic = rootDictionary();
        if (dic == null)
            return null;
        SettingsList sl = new SettingsList(dic);
        LogHelper.debug(TAG, "parseSettings(" + project + "): " + sl);
        return sl;
    }

    public ConfigList parseConfig(String project) {
        NSDictionary dic = rootDictionary();
        return dic == null ? null : new ConfigList(dic);
    }

    /**
     * Reads the days and their events, stores the events (top level only; a BLOCK carries its
     * inner events) and the day titles with Global.setSchemeList, and returns the events.
     */
    public ArrayList<PdfObject> parseSchemeList(String project) {
        NSDictionary dic = rootDictionary();
        if (dic == null)
            return null;
        PlistObject reader = new PlistObject();
        ArrayList<PdfObject> list = new ArrayList<PdfObject>();
        ArrayList<String> dayStrings = new ArrayList<String>();
        NSObject[] days = reader.getArrayFromDic("days", dic);
        for (int day = 0; day < days.length; day++) {
            if (!(days[day] instanceof NSDictionary))
                continue;
            NSDictionary dayDic = (NSDictionary) days[day];
            String date = reader.getStringFromDic("date", dayDic);
            String title = reader.getStringFromDic("title", dayDic);
            dayStrings.add(title.length() > 0 ? title : date);
            for (NSObject o : reader.getArrayFromDic("events", dayDic)) {
                if (o instanceof NSDictionary)
                    list.add(new PdfObject((NSDictionary) o, day, date));
            }
        }
        LogHelper.debug(TAG, "parseSchemeList(" + project + "): " + list.size() + " events, " + dayStrings.size() + " days");
        global.setSchemeList(list, dayStrings, project);
        return list;
    }

    /**
     * Keyed by no_id.
     */
    public HashMap<Integer, NameObject> parseNameObjectsList(String project) {
        ArrayList<NSDictionary> dics = rootDictionaries();
        if (dics == null)
            return null;
        HashMap<Integer, NameObject> map = new HashMap<Integer, NameObject>();
        for (NSDictionary d : dics) {
            NameObject no = new NameObject(d);
            map.put(no.getId(), no);
        }
        return map;
    }

    public ArrayList<Project> parseProjectList() {
        ArrayList<NSDictionary> dics = rootDictionaries();
        if (dics == null)
            return null;
        ArrayList<Project> list = new ArrayList<Project>();
        for (NSDictionary d : dics)
            list.add(new Project(d));
        return list;
    }

    public ArrayList<MapObject> parseMapList(String project) {
        ArrayList<NSDictionary> dics = rootDictionaries();
        if (dics == null)
            return null;
        ArrayList<MapObject> list = new ArrayList<MapObject>();
        for (NSDictionary d : dics)
            list.add(new MapObject(d));
        return list;
    }

    public ArrayList<MapRoomObject> parseMapRoomList() {
        ArrayList<NSDictionary> dics = rootDictionaries();
        if (dics == null)
            return null;
        ArrayList<MapRoomObject> list = new ArrayList<MapRoomObject>();
        for (NSDictionary d : dics)
            list.add(new MapRoomObject(d));
        return list;
    }

    public ArrayList<ExhibitorObject> parseExhibitorList(String project) {
        ArrayList<NSDictionary> dics = rootDictionaries();
        if (dics == null)
            return null;
        ArrayList<ExhibitorObject> list = new ArrayList<ExhibitorObject>();
        for (NSDictionary d : dics)
            list.add(new ExhibitorObject(d));
        return list;
    }

    public ArrayList<ExhibitorObject> parseAboutInfoList(String project) {
        return parseExhibitorList(project);
    }

    public HomeConfig parseHomeConfigList(String project) {
        NSDictionary dic = rootDictionary();
        return dic == null ? null : new HomeConfig(dic);
    }

    public SlideMenuConfig parseSlideMenuConfigList(String project) {
        NSDictionary dic = rootDictionary();
        return dic == null ? null : new SlideMenuConfig(dic);
    }

    public ArrayList<FormSectionObject> parseFormList(String project) {
        ArrayList<NSDictionary> dics = rootDictionaries();
        if (dics == null)
            return null;
        ArrayList<FormSectionObject> list = new ArrayList<FormSectionObject>();
        for (NSDictionary d : dics)
            list.add(new FormSectionObject(d));
        return list;
    }

    public ArrayList<MyEventObject> parseMyEventList() {
        ArrayList<NSDictionary> dics = rootDictionaries();
        if (dics == null)
            return null;
        ArrayList<MyEventObject> list = new ArrayList<MyEventObject>();
        for (NSDictionary d : dics)
            list.add(new MyEventObject(d));
        return list;
    }

    /**
     * Vote counts by session id: {"12": 3, ...}.
     */
    public HashMap<String, Integer> parseUnconferenceList() {
        NSDictionary dic = rootDictionary();
        if (dic == null)
            return null;
        PlistObject reader = new PlistObject();
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (String key : dic.allKeys())
            map.put(key, Math.max(0, reader.getIntegerFromDic(key, dic)));
        return map;
    }

    public ArrayList<NameObject> parseAttendersList() {
        ArrayList<NSDictionary> dics = rootDictionaries();
        if (dics == null)
            return null;
        ArrayList<NameObject> list = new ArrayList<NameObject>();
        for (NSDictionary d : dics)
            list.add(new NameObject(d));
        return list;
    }

    /**
     * An array of exhibitor ids (strings or numbers).
     */
    public HashSet<String> parseExhibitorQuizCompanyIDs() {
        if (!(root instanceof NSArray))
            return null;
        HashSet<String> set = new HashSet<String>();
        for (NSObject o : ((NSArray) root).getArray())
            set.add(o.toString());
        return set;
    }

    /**
     * Entries {filepath, lastModified (date), sha256}.
     */
    public ArrayList<DownloadableFile> parseDownloadableFiles() {
        ArrayList<NSDictionary> dics = rootDictionaries();
        if (dics == null)
            return null;
        PlistObject reader = new PlistObject();
        ArrayList<DownloadableFile> list = new ArrayList<DownloadableFile>();
        for (NSDictionary d : dics) {
            DownloadableFile df = new DownloadableFile();
            df.setFilepath(reader.getStringFromDic("filepath", d));
            df.setLastModified(reader.getDateFromDic("lastModified", d));
            String sha = reader.getStringFromDic("sha256", d);
            df.setSha256Checksum(sha.length() > 0 ? sha : null);
            list.add(df);
        }
        return list;
    }

    public HashMap<String, String> parseLocalizableStrings() {
        NSDictionary dic = rootDictionary();
        if (dic == null)
            return null;
        PlistObject reader = new PlistObject();
        HashMap<String, String> map = new HashMap<String, String>();
        for (String key : dic.allKeys())
            map.put(key, reader.getStringFromDic(key, dic));
        return map;
    }

    public ArrayList<CMEProject> parseCMEProjectsList() {
        ArrayList<NSDictionary> dics = rootDictionaries();
        if (dics == null)
            return null;
        ArrayList<CMEProject> list = new ArrayList<CMEProject>();
        for (NSDictionary d : dics)
            list.add(new CMEProject(d));
        return list;
    }

    public ArrayList<CMEPresenter> parseCMEPresentersList() {
        ArrayList<NSDictionary> dics = rootDictionaries();
        if (dics == null)
            return null;
        ArrayList<CMEPresenter> list = new ArrayList<CMEPresenter>();
        for (NSDictionary d : dics)
            list.add(new CMEPresenter(d));
        return list;
    }

    public ArrayList<CMEStatistics> parseCMEStatisticsList() {
        ArrayList<NSDictionary> dics = rootDictionaries();
        if (dics == null)
            return null;
        ArrayList<CMEStatistics> list = new ArrayList<CMEStatistics>();
        for (NSDictionary d : dics)
            list.add(new CMEStatistics(d));
        return list;
    }

    public ArrayList<CMESelfTest> parseCMESelfTestList() {
        ArrayList<NSDictionary> dics = rootDictionaries();
        if (dics == null)
            return null;
        ArrayList<CMESelfTest> list = new ArrayList<CMESelfTest>();
        for (NSDictionary d : dics)
            list.add(new CMESelfTest(d));
        return list;
    }

    public ArrayList<Diagnose> parseDiagnoseList() {
        ArrayList<NSDictionary> dics = rootDictionaries();
        if (dics == null)
            return null;
        ArrayList<Diagnose> list = new ArrayList<Diagnose>();
        for (NSDictionary d : dics)
            list.add(new Diagnose(d));
        return list;
    }

    /**
     * Newest first.
     */
    public ArrayList<SentPush> parsePushList() {
        ArrayList<NSDictionary> dics = rootDictionaries();
        if (dics == null)
            return null;
        ArrayList<SentPush> list = new ArrayList<SentPush>();
        for (NSDictionary d : dics)
            list.add(new SentPush(d));
        Collections.sort(list, new Comparator<SentPush>() {
            @Override
            public int compare(SentPush a, SentPush b) {
                return b.getWhen().compareTo(a.getWhen());
            }
        });
        return list;
    }
}

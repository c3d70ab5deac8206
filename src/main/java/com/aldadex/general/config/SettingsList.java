/*
 * Holds one project's settings as read from a plist dictionary. The parsing constructor calls the
 * empty constructor so the three lists and four strings exist, then reads strings, lists, boolean
 * flags and colours in that order. Colours go through parseColor, which turns a hex string into a
 * packed ARGB int and falls back to 0, and category colours use the same routine on demand. Date
 * strings are kept raw and turned into Joda LocalDate values only when asked, with today and the
 * start date as fallbacks. Flags have setters, so other code can change them after parsing.
 */
package com.aldadex.general.config;

import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import org.joda.time.LocalDate;

import java.util.ArrayList;

/**
 * Settings of a project from settings.plist. Keys: project, startDate and endDate ("yyyy-MM-dd"),
 * rooms (room names in display order), categories (Category dictionaries with color),
 * supportedLanguages (codes), defaultEmailText, one boolean per flag named like its getter
 * without "is" (useSplash, client, eventsInGeneral, ...; missing = false), and one "#RRGGBB" or
 * "#AARRGGBB" string per colour field (missing = 0, not set).
 */
public class SettingsList extends PlistObject {

    /**
     * Packed ARGB values from parseColor. 0 means both not set and fully transparent black, so a
     * plist value of #00000000 cannot be told apart from a missing key. They are public, and in
     * this class only the parsing constructor writes them.
     */
    public int colorHomeNavigationBarBack, colorHomeNavigationBarFront, colorHomeBackgroundTop, colorHomeBackgroundBottom, colorHomeBackground;
    public int colorBackgroundTop, colorBackgroundBottom, colorHomeButtonFront, colorHomeButtonText, colorNavigationBarBack;
    public int colorNavigationBarFront, colorSpanningSchedule, colorTabbedViewSegmentForegroundSelected, colorTabbedViewSegmentBackgroundSelected, colorTabbedViewSegmentForegroundNormal;
    public int colorTableHeaderBack, colorTableHeaderFront, colorCellLabelMain, colorDefaultIcon, colorDisclosure;

    /**
     * Feature switches read by the parsing constructor. Each has a getter and a setter, so a value
     * may differ from the plist once code changes it.
     */
    private boolean useTranslucentNavBarInHome;
    private boolean useRKDesignNavBar;
    private boolean portal;
    private boolean useHideSlider;
    private boolean useNavBarInHome;
    private boolean usePoweredBy;
    private boolean useNewsFeed;
    private boolean useLanguageChooserInHome;
    private boolean useHomeBackground;
    private boolean clinic;
    private boolean useSplash;
    private boolean useUpdatedNotification;
    private boolean client;
    private boolean useGraphicalSchedule;
    private boolean useFilter;
    private boolean useFilterAsHighlight;
    private boolean useProgramme;
    private boolean useCategoryColors;
    private boolean useCategoryButton;
    private boolean useListViewAsDefault;
    private boolean useRKDesign;
    private boolean eventsInGeneral;
    private boolean hideInfoLogos;
    private boolean useCenteredInfo;
    private boolean useImageAsBackgroundInLogin;
    private boolean useOnlyPasswordInClient;
    private boolean useImprovedDownload;

    /**
     * Raw strings as stored in the plist. startDate and endDate are parsed only by the LocalDate
     * getters.
     */
    private String project;
    private String startDate;
    private String endDate;
    private String defaultEmailText;
    /**
     * Created by the empty constructor and filled in place by the parsing one. The getters return
     * these same lists.
     */
    private ArrayList<String> rooms;
    private ArrayList<Category> categories;
    private ArrayList<String> supportedLanguages;

    /**
     * Empty settings (every flag off, no colours), used until settings.plist is parsed.
     */
    public SettingsList() {
        project = "";
        startDate = "";
        endDate = "";
        defaultEmailText = "";
        rooms = new ArrayList<String>();
        categories = new ArrayList<Category>();
        supportedLanguages = new ArrayList<String>();
    }

    public SettingsList(NSDictionary dic) {
        // Must come first, because the loops below append to the lists it creates.
        this();
        project = getStringFromDic("project", dic);
        startDate = getStringFromDic("startDate", dic);
        endDate = getStringFromDic("endDate", dic);
        defaultEmailText = getStringFromDic("defaultEmailText", dic);
        // Each array entry is kept through its toString, so for string entries the room name is
        // the text itself. Unlike categories, entries are not type-checked here.
        for (NSObject o : getArrayFromDic("rooms", dic))
            rooms.add(o.toString());
        // Non-dictionary entries are skipped, so category positions need not match the plist
        // array.
        for (NSObject o : getArrayFromDic("categories", dic)) {
            if (o instanceof NSDictionary)
                categories.add(new Category((NSDictionary) o));
        }
        for (NSObject o : getArrayFromDic("supportedLanguages", dic))
            supportedLanguages.add(o.toString());

        // Flags are read in field order. Each is independent, and no flag here switches another on
        // or off.
        useTranslucentNavBarInHome = getBooleanFromDic("useTranslucentNavBarInHome", dic);
        useRKDesignNavBar = getBooleanFromDic("useRKDesignNavBar", dic);
        portal = getBooleanFromDic("portal", dic);
        useHideSlider = getBooleanFromDic("useHideSlider", dic);
        useNavBarInHome = getBooleanFromDic("useNavBarInHome", dic);
        usePoweredBy = getBooleanFromDic("usePoweredBy", dic);
        useNewsFeed = getBooleanFromDic("useNewsFeed", dic);
        useLanguageChooserInHome = getBooleanFromDic("useLanguageChooserInHome", dic);
        useHomeBackground = getBooleanFromDic("useHomeBackground", dic);
        clinic = getBooleanFromDic("clinic", dic);
        useSplash = getBooleanFromDic("useSplash", dic);
        useUpdatedNotification = getBooleanFromDic("useUpdatedNotification", dic);
        client = getBooleanFromDic("client", dic);
        useGraphicalSchedule = getBooleanFromDic("useGraphicalSchedule", dic);
        useFilter = getBooleanFromDic("useFilter", dic);
        useFilterAsHighlight = getBooleanFromDic("useFilterAsHighlight", dic);
        useProgramme = getBooleanFromDic("useProgramme", dic);
        useCategoryColors = getBooleanFromDic("useCategoryColors", dic);
        useCategoryButton = getBooleanFromDic("useCategoryButton", dic);
        useListViewAsDefault = getBooleanFromDic("useListViewAsDefault", dic);
        useRKDesign = getBooleanFromDic("useRKDesign", dic);
        eventsInGeneral = getBooleanFromDic("eventsInGeneral", dic);
        hideInfoLogos = getBooleanFromDic("hideInfoLogos", dic);
        useCenteredInfo = getBooleanFromDic("useCenteredInfo", dic);
        useImageAsBackgroundInLogin = getBooleanFromDic("useImageAsBackgroundInLogin", dic);
        useOnlyPasswordInClient = getBooleanFromDic("useOnlyPasswordInClient", dic);
        useImprovedDownload = getBooleanFromDic("useImprovedDownload", dic);

        // An empty, malformed or wrong-length value leaves the field at 0 (see parseColor).
        colorHomeNavigationBarBack = getColorFromDic("colorHomeNavigationBarBack", dic);
        colorHomeNavigationBarFront = getColorFromDic("colorHomeNavigationBarFront", dic);
        colorHomeBackgroundTop = getColorFromDic("colorHomeBackgroundTop", dic);
        colorHomeBackgroundBottom = getColorFromDic("colorHomeBackgroundBottom", dic);
        colorHomeBackground = getColorFromDic("colorHomeBackground", dic);
        colorBackgroundTop = getColorFromDic("colorBackgroundTop", dic);
        colorBackgroundBottom = getColorFromDic("colorBackgroundBottom", dic);
        colorHomeButtonFront = getColorFromDic("colorHomeButtonFront", dic);
        colorHomeButtonText = getColorFromDic("colorHomeButtonText", dic);
        colorNavigationBarBack = getColorFromDic("colorNavigationBarBack", dic);
        colorNavigationBarFront = getColorFromDic("colorNavigationBarFront", dic);
        colorSpanningSchedule = getColorFromDic("colorSpanningSchedule", dic);
        colorTabbedViewSegmentForegroundSelected = getColorFromDic("colorTabbedViewSegmentForegroundSelected", dic);
        colorTabbedViewSegmentBackgroundSelected = getColorFromDic("colorTabbedViewSegmentBackgroundSelected", dic);
        colorTabbedViewSegmentForegroundNormal = getColorFromDic("colorTabbedViewSegmentForegroundNormal", dic);
        colorTableHeaderBack = getColorFromDic("colorTableHeaderBack", dic);
        colorTableHeaderFront = getColorFromDic("colorTableHeaderFront", dic);
        colorCellLabelMain = getColorFromDic("colorCellLabelMain", dic);
        colorDefaultIcon = getColorFromDic("colorDefaultIcon", dic);
        colorDisclosure = getColorFromDic("colorDisclosure", dic);
    }

    /**
     * ARGB of "#RRGGBB" (opaque) or "#AARRGGBB"; 0 when missing or unreadable.
     */
    private int getColorFromDic(String key, NSDictionary dic) {
        return parseColor(getStringFromDic(key, dic));
    }

    /**
     * Strips surrounding whitespace and one leading '#', then decides by length: 6 hex digits get
     * full alpha OR-ed in, 8 digits are taken as given, and any other length yields 0. Parsing
     * goes through long because 8-digit values from 80000000 up exceed int range, and the cast
     * keeps the low 32 bits. For example, #FF0000 becomes 0xFFFF0000, and 80FF0000 parses to
     * 2164195328 and casts to -2130771968.
     */
    private static int parseColor(String s) {
        // Null yields 0 rather than an exception, so callers need not check what they pass.
        if (s == null)
            return 0;
        s = s.trim();
        if (s.startsWith("#"))
            s = s.substring(1);
        // Non-hex text of a valid length, such as ZZZZZZ, throws NumberFormatException and is
        // mapped to 0.
        try {
            if (s.length() == 6)
                return (int) (0xFF000000L | Long.parseLong(s, 16));
            if (s.length() == 8)
                return (int) Long.parseLong(s, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
        // Reached for lengths other than 6 and 8, for example a three-digit #FFF.
        return 0;
    }

    public String getProject() {
        return project;
    }

    /**
     * "yyyy-MM-dd", "" when not set.
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     * The raw end string. getEndDateDate applies the fallbacks.
     */
    public String getEndDate() {
        return endDate;
    }

    /**
     * The start date; today when it is not set or unreadable.
     */
    public LocalDate getStartDateDate() {
        // Parsed anew on each call, so an unset start follows the current day.
        return toLocalDate(startDate);
    }

    /**
     * The end date; the start date when it is not set or unreadable.
     */
    public LocalDate getEndDateDate() {
        // Both dates fall back to today when parsing fails, so a non-empty but unreadable end is
        // treated as today.
        LocalDate end = toLocalDate(endDate);
        LocalDate start = getStartDateDate();
        // An empty end string or an end before the start both return the start, so the result is
        // never before the start. For example, an end one day before the start gives a one-day
        // range at the start. An unreadable non-empty end becomes today and is kept when today is
        // on or after the start.
        return endDate.length() == 0 || end.isBefore(start) ? start : end;
    }

    /**
     * Joda's LocalDate.parse accepts ISO forms such as yyyy-MM-dd. An empty or malformed string
     * raises IllegalArgumentException and yields today, read from the system clock at call time,
     * so repeated calls can differ across midnight.
     */
    private static LocalDate toLocalDate(String s) {
        try {
            return LocalDate.parse(s);
        } catch (IllegalArgumentException e) {
            return LocalDate.now();
        }
    }

    /**
     * The live list, filled once during parsing, so callers that add rooms change what every later
     * caller sees.
     */
    public ArrayList<String> getRooms() {
        return rooms;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    /**
     * The categories with a real id (above 0); ids 0 and -1 stand for "not specified".
     */
    public ArrayList<Category> getCategoriesWithoutNotSpec() {
        // A fresh list on each call, in the stored order. Adding to or removing from it leaves
        // categories unchanged.
        ArrayList<Category> list = new ArrayList<Category>();
        for (Category c : categories) {
            // The strict test drops 0, -1 and any other id below 1.
            if (c.getId() > 0)
                list.add(c);
        }
        return list;
    }

    /**
     * ARGB colour of the category, 0 when it has none or the id is unknown.
     */
    public int getCategoryColor(int categoryId) {
        // Linear scan. With duplicate ids the first match decides, even if its colour is empty and
        // a later one is not.
        for (Category c : categories) {
            if (c.getId() == categoryId)
                return parseColor(c.getColor());
        }
        return 0;
    }

    /**
     * Language codes in plist order, each kept as its entry's toString, like rooms.
     */
    public ArrayList<String> getSupportedLanguages() {
        return supportedLanguages;
    }

    public String getDefaultEmailText() {
        return defaultEmailText;
    }

    public boolean isUseTranslucentNavBarInHome() {
        return useTranslucentNavBarInHome;
    }

    /**
     * Setters such as this one change only this object. Nothing here writes the change back to the
     * plist.
     */
    public void setUseTranslucentNavBarInHome(boolean useTranslucentNavBarInHome) {
        this.useTranslucentNavBarInHome = useTranslucentNavBarInHome;
    }

    public boolean isUseRKDesignNavBar() {
        return useRKDesignNavBar;
    }

    public void setUseRKDesignNavBar(boolean useRKDesignNavBar) {
        this.useRKDesignNavBar = useRKDesignNavBar;
    }

    public boolean isPortal() {
        return portal;
    }

    public void setPortal(boolean portal) {
        this.portal = portal;
    }

    public boolean isUseHideSlider() {
        return useHideSlider;
    }

    public void setUseHideSlider(boolean useHideSlider) {
        this.useHideSlider = useHideSlider;
    }

    public boolean isUseNavBarInHome() {
        return useNavBarInHome;
    }

    public void setUseNavBarInHome(boolean useNavBarInHome) {
        this.useNavBarInHome = useNavBarInHome;
    }

    public boolean isUsePoweredBy() {
        return usePoweredBy;
    }

    public void setUsePoweredBy(boolean usePoweredBy) {
        this.usePoweredBy = usePoweredBy;
    }

    public boolean isUseNewsFeed() {
        return useNewsFeed;
    }

    public void setUseNewsFeed(boolean useNewsFeed) {
        this.useNewsFeed = useNewsFeed;
    }

    public boolean isUseLanguageChooserInHome() {
        return useLanguageChooserInHome;
    }

    public void setUseLanguageChooserInHome(boolean useLanguageChooserInHome) {
        this.useLanguageChooserInHome = useLanguageChooserInHome;
    }

    public boolean isUseHomeBackground() {
        return useHomeBackground;
    }

    public void setUseHomeBackground(boolean useHomeBackground) {
        this.useHomeBackground = useHomeBackground;
    }

    public boolean isClinic() {
        return clinic;
    }

    public void setClinic(boolean clinic) {
        this.clinic = clinic;
    }

    public boolean isUseSplash() {
        return useSplash;
    }

    public void setUseSplash(boolean useSplash) {
        this.useSplash = useSplash;
    }

    public boolean isUseUpdatedNotification() {
        return useUpdatedNotification;
    }

    public void setUseUpdatedNotification(boolean useUpdatedNotification) {
        this.useUpdatedNotification = useUpdatedNotification;
    }

    public boolean isClient() {
        return client;
    }

    public void setClient(boolean client) {
        this.client = client;
    }

    public boolean isUseGraphicalSchedule() {
        return useGraphicalSchedule;
    }

    public void setUseGraphicalSchedule(boolean useGraphicalSchedule) {
        this.useGraphicalSchedule = useGraphicalSchedule;
    }

    public boolean isUseFilter() {
        return useFilter;
    }

    public void setUseFilter(boolean useFilter) {
        this.useFilter = useFilter;
    }

    public boolean isUseFilterAsHighlight() {
        return useFilterAsHighlight;
    }

    public void setUseFilterAsHighlight(boolean useFilterAsHighlight) {
        this.useFilterAsHighlight = useFilterAsHighlight;
    }

    public boolean isUseProgramme() {
        return useProgramme;
    }

    public void setUseProgramme(boolean useProgramme) {
        this.useProgramme = useProgramme;
    }

    public boolean isUseCategoryColors() {
        return useCategoryColors;
    }

    public void setUseCategoryColors(boolean useCategoryColors) {
        this.useCategoryColors = useCategoryColors;
    }

    public boolean isUseCategoryButton() {
        return useCategoryButton;
    }

    public void setUseCategoryButton(boolean useCategoryButton) {
        this.useCategoryButton = useCategoryButton;
    }

    public boolean isUseListViewAsDefault() {
        return useListViewAsDefault;
    }

    public void setUseListViewAsDefault(boolean useListViewAsDefault) {
        this.useListViewAsDefault = useListViewAsDefault;
    }

    public boolean isUseRKDesign() {
        return useRKDesign;
    }

    public void setUseRKDesign(boolean useRKDesign) {
        this.useRKDesign = useRKDesign;
    }

    public boolean isEventsInGeneral() {
        return eventsInGeneral;
    }

    public void setEventsInGeneral(boolean eventsInGeneral) {
        this.eventsInGeneral = eventsInGeneral;
    }

    public boolean isHideInfoLogos() {
        return hideInfoLogos;
    }

    public void setHideInfoLogos(boolean hideInfoLogos) {
        this.hideInfoLogos = hideInfoLogos;
    }

    public boolean isUseCenteredInfo() {
        return useCenteredInfo;
    }

    public void setUseCenteredInfo(boolean useCenteredInfo) {
        this.useCenteredInfo = useCenteredInfo;
    }

    public boolean isUseImageAsBackgroundInLogin() {
        return useImageAsBackgroundInLogin;
    }

    public void setUseImageAsBackgroundInLogin(boolean useImageAsBackgroundInLogin) {
        this.useImageAsBackgroundInLogin = useImageAsBackgroundInLogin;
    }

    public boolean isUseOnlyPasswordInClient() {
        return useOnlyPasswordInClient;
    }

    public void setUseOnlyPasswordInClient(boolean useOnlyPasswordInClient) {
        this.useOnlyPasswordInClient = useOnlyPasswordInClient;
    }

    public boolean isUseImprovedDownload() {
        return useImprovedDownload;
    }

    public void setUseImprovedDownload(boolean useImprovedDownload) {
        this.useImprovedDownload = useImprovedDownload;
    }

    @Override
    public String toString() {
        // Prints the raw date strings, not the parsed LocalDate values, and leaves out flags,
        // colours and categories.
        return "SettingsList " + project + " " + startDate + " - " + endDate + ", rooms " + rooms + ", languages " + supportedLanguages;
    }
}

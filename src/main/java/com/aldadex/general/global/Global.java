package com.aldadex.general.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.authorView.AuthorTableView;
import com.aldadex.general.badgeListener.BadgeListener;
import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorScan.ExhibitorScanLoginActivity;
import com.aldadex.general.exhibitorScan.ExhibitorUser;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.myEventView.MyEventTableView;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.DownloadableFile;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.projects.Project;
import com.aldadex.general.push.SentPush;
import com.aldadex.general.quizwalk.QuizAnswer;
import com.aldadex.general.scheduleView.GraphicalScheduleRotate;
import com.aldadex.general.scheduleView.ScheduleListView;
import com.aldadex.general.threads.DownloadJob;
import com.aldadex.general.threads.ParseJob;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.TagConstraint;
import com.birbit.android.jobqueue.config.Configuration.Builder;
import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The application: holds the current project, its settings and parsed lists, the storage
 * folders, the favourites, notes and scanned persons (serialised private files of each project),
 * queues download and parse jobs, and opens the screens of home tiles, pushes and contact links.
 * <p>
 * Storage: each project has its folder getFilesDir()/&lt;project&gt; for downloads, unpacked
 * zips and the private files. Lists that are still missing when asked for are parsed on the spot
 * from the stored or bundled plist.
 */
public class Global extends Application {

    private static final String TAG = "Global";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final long DEFAULT_SPLASH_TIME = 30 * 60 * 1000L;

    private static final String FAVORITES_FILE = "favorites.txt";
    private static final String AUTHOR_FAVORITES_FILE = "authorFavorites.txt";
    private static final String EXHIBITOR_FAVORITES_FILE = "exhibitorsFavorites.txt";
    private static final String NOTES_FILE = "notes.txt";
    private static final String ATTENDER_FAVORITES_FILE = "attenderFavorites.txt";
    private static final String DOWNLOADED_PROJECTS_FILE = "downloadedProjects.txt";
    private static final String NOT_UPLOADED_UNCONFERENCE_FILE = "notUploadedUnconferenceMap.txt";
    private static final String QUIZ_WALK_FILE = "quizWalkAnswers.txt";

    private static final String PREF_ACTIVE_APP_USER = "ACTIVE_APP_USER";
    private static final String PREF_ACTIVE_EXHIBITOR_USER = "ACTIVE_EXHIBITOR_USER";
    private static final String PREF_CHOOSEN_LANGUAGE = "choosen_language";
    private static final String PREF_SELECTED_CATEGORIES = "selected_categories";
    private static final String PREF_FIRST_TIME_FAVOURISING = "first_time_favourising";
    private static final String PREF_NEWS_FEED_READ = "news_feed_read_time";

    private static final Pattern MAIL_ADDRESS = Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+");

    /**
     * Analytics category of a click.
     */
    public enum GAClickName {
        HOME, PROGRAM, EXHIBITOR
    }

    /**
     * The chosen language code (sv, en); null until one is chosen.
     */
    public static String sDefSystemLanguage;

    private static Global instance;
    private static CMEUser loggedInCMEUser;
    private static ExhibitorUser loggedInExhibitorUser;

    private Project innerProject;
    private long latestPause;
    private int becameActive;
    private boolean backgroundThreadRunning;
    private double screenInches;
    private ListType searchType;
    private BadgeListener badgeListener;
    private Monitor monitor;
    private JobManager jobManager;
    private Drawable star;
    private Drawable starSelected;

    private HashMap<String, Long> splashTimes = new HashMap<String, Long>();
    private HashMap<String, SettingsList> settingsMap = new HashMap<String, SettingsList>();
    private HashMap<String, HomeConfig> homeConfigMap = new HashMap<String, HomeConfig>();
    private HashMap<String, SlideMenuConfig> slideMenuConfigMap = new HashMap<String, SlideMenuConfig>();
    private HashMap<String, HashMap<String, Integer>> unconferenceMaps = new HashMap<String, HashMap<String, Integer>>();
    private HashMap<String, HashSet<Integer>> selectedCategories = new HashMap<String, HashSet<Integer>>();
    /** Contents of the private files, by project + "/" + file name. */
    private HashMap<String, Object> privateFiles = new HashMap<String, Object>();

    // Parsed data of the current project, dropped by resetAllFields
    private ConfigList configList;
    private HashMap<String, String> localizationMap;
    private HashMap<String, ArrayList<PdfObject>> schemeMap = new HashMap<String, ArrayList<PdfObject>>();
    private HashMap<String, ArrayList<String>> dayStringsMap = new HashMap<String, ArrayList<String>>();
    private HashMap<Integer, NameObject> nameObjectsMap;
    private ArrayList<Project> projectsList;
    private ArrayList<MapObject> mapList;
    private ArrayList<MapRoomObject> mapRoomList;
    private ArrayList<ExhibitorObject> exhibitorList;
    private ArrayList<ExhibitorObject> aboutInfoList;
    private ArrayList<FormSectionObject> formList;
    private ArrayList<MyEventObject> myEventList;
    private HashMap<String, ArrayList<NameObject>> attendersLists = new HashMap<String, ArrayList<NameObject>>();
    private HashSet<String> exhibitorQuizCompanyIds;
    private ArrayList<CMEProject> cmeProjectsList;
    private ArrayList<CMEPresenter> cmePresentersList;
    private HashMap<Integer, CMEStatistics> cmeStatisticsMap;
    private ArrayList<String> cmeRestrictedProjects;
    private ArrayList<SentPush> newsFeedList;
    private HashSet<Integer> updatedSchemeIDs = new HashSet<Integer>();
    private HashSet<String> updatedExhibitorIDs = new HashSet<String>();
    private HashSet<String> updatedExhibitorIDsWithLogo = new HashSet<String>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Helper.setAppContext(this);

        String language = getStoredChoosenLanguage();
        if (language != null) {
            sDefSystemLanguage = language;
            Locale locale = Helper.createLocale(language);
            Locale.setDefault(locale);
            Configuration config = getResources().getConfiguration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        LogHelper.debug(TAG, "onCreate, project: " + getProjectName() + ", language: " + language);
    }

    /**
     * The running application.
     */
    public static Global getInstance() {
        return instance;
    }

    // ---------------------------------------------------------------------------------------
    // Logged-in users
    // ---------------------------------------------------------------------------------------

    /**
     * The client-app user stored under ACTIVE_APP_USER in the root preferences; null when none.
     */
    public static AppUser getLoggedInAppUser() {
        String stored = instance.getSharedPreferencesRoot().getString(PREF_ACTIVE_APP_USER, null);
        if (stored == null || stored.length() == 0) {
            return null;
        }
        try {
            return new AppUser(new JSONObject(stored));
        } catch (JSONException e) {
            LogHelper.debug(TAG, "getLoggedInAppUser, unreadable: " + stored);
            return null;
        }
    }

    public static void setLoggedInCMEUser(CMEUser user) {
        loggedInCMEUser = user;
    }

    public static void setLoggedInExhibitorUser(ExhibitorUser user) {
        loggedInExhibitorUser = user;
    }

    /**
     * The user last given to setLoggedInExhibitorUser; null when none.
     */
    public static ExhibitorUser getLoggedInExhibitorUser() {
        return loggedInExhibitorUser;
    }

    /**
     * Stores the user's JSON under ACTIVE_EXHIBITOR_USER in the project preferences.
     */
    public static void writeLoggedInExhibitorUser(ExhibitorUser user) {
        instance.getSharedPreferences().edit().putString(PREF_ACTIVE_EXHIBITOR_USER, user.toString()).commit();
    }

    // ---------------------------------------------------------------------------------------
    // Project and app state
    // ---------------------------------------------------------------------------------------

    /**
     * The inner project when one is open, else this app's own project.
     */
    public String getProjectName() {
        Project inner = innerProject;
        return inner != null ? inner.getName() : getRootProjectName();
    }

    public String getRootProjectName() {
        return getString(R.string.project_name);
    }

    public Project getInnerProject() {
        return innerProject;
    }

    /**
     * null = this app's own project.
     */
    public void setInnerProject(Project project) {
        LogHelper.debug(TAG, "setInnerProject: " + project);
        innerProject = project;
    }

    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Counts the times the app came back to the front.
     */
    public void addBecameActive() {
        becameActive++;
        LogHelper.debug(TAG, "addBecameActive: " + becameActive);
    }

    public void setLatestPause(long time) {
        latestPause = time;
    }

    public long getLatestPause() {
        return latestPause;
    }

    /**
     * The pause in ms after which a screen shows the splash and reloads: from the splash config
     * of the project, else 30 minutes.
     */
    public long getSplashTime() {
        Long time = splashTimes.get(getProjectName());
        return time != null ? time : DEFAULT_SPLASH_TIME;
    }

    /**
     * From the splash plist; a negative time keeps the default.
     */
    public void setSplashConfig(String image, long splashTimeMs, String project) {
        LogHelper.debug(TAG, "setSplashConfig, project: " + project + ", image: " + image + ", time: " + splashTimeMs);
        if (splashTimeMs >= 0) {
            splashTimes.put(project, splashTimeMs);
        }
    }

    /**
     * Drops the parsed data of the current project, so that it is parsed again (for another
     * project or language). Settings, home and side menu configs, votes and the private files
     * are kept by project.
     */
    public synchronized void resetAllFields() {
        LogHelper.debug(TAG, "resetAllFields");
        configList = null;
        localizationMap = null;
        schemeMap.clear();
        dayStringsMap.clear();
        nameObjectsMap = null;
        projectsList = null;
        mapList = null;
        mapRoomList = null;
        exhibitorList = null;
        aboutInfoList = null;
        formList = null;
        myEventList = null;
        attendersLists.clear();
        exhibitorQuizCompanyIds = null;
        cmeProjectsList = null;
        cmePresentersList = null;
        cmeStatisticsMap = null;
        newsFeedList = null;
        updatedSchemeIDs.clear();
        updatedExhibitorIDs.clear();
        updatedExhibitorIDsWithLogo.clear();
    }

    /**
     * Asks GCM for a registration id when the device has none yet.
     */
    public void registerAppForPush(String project) {
        String regId = GCMRegistrar.getRegistrationId(this);
        LogHelper.debug(TAG, "registerAppForPush, project: " + project + ", registered: " + (regId.length() > 0));
        if (regId.equals("")) {
            GCMRegistrar.register(this, SENDER_ID);
        }
    }

    public void cancelAllDownloadJobsForProject(String project) {
        LogHelper.debug(TAG, "cancelAllDownloadJobsForProject: " + project);
        getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, project);
    }

    /**
     * One listener at a time; null removes it. Told when the updated or unread counts change.
     */
    public void setBadgeListener(BadgeListener listener) {
        badgeListener = listener;
    }

    private void notifyBadgeListener() {
        BadgeListener listener = badgeListener;
        if (listener != null) {
            listener.badgeNumberChanged();
        }
    }

    public void setBackgroundThreadRunning(boolean running) {
        backgroundThreadRunning = running;
        LogHelper.debug(TAG, "setBackgroundThreadRunning: " + running);
    }

    /**
     * Prepares the shared star drawables again after the settings are parsed.
     */
    public synchronized void colorButtons() {
        star = null;
        starSelected = null;
        loadFavoriteStarsAndDisclosure();
    }

    public void setScreenInches(double inches) {
        screenInches = inches;
    }

    /**
     * The screen diagonal in inches, measured on the activity when BackgroundThread has not yet
     * set it.
     */
    public double getScreenInches(Activity activity) {
        if (screenInches <= 0) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            screenInches = Math.sqrt(x + y);
        }
        return screenInches;
    }

    /**
     * True on screens at least 600 dp wide in their narrow direction.
     */
    public boolean tabletSize() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * "HH:MM:SS".
     */
    public String secondsToTimerString(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    public synchronized Monitor getMonitor() {
        if (monitor == null) {
            monitor = new Monitor();
        }
        return monitor;
    }

    // ---------------------------------------------------------------------------------------
    // Settings and configuration
    // ---------------------------------------------------------------------------------------

    /**
     * The settings of the project, parsed from settings.plist when first asked for; empty
     * settings when there is none.
     */
    public synchronized SettingsList getSL(String project) {
        SettingsList sl = settingsMap.get(project);
        if (sl == null) {
            PlistHelper.parseFile("settings.plist", "settings.plist", project, this);
            sl = settingsMap.get(project);
            if (sl == null) {
                sl = new SettingsList();
                settingsMap.put(project, sl);
            }
        }
        return sl;
    }

    /**
     * The settings of the current project.
     */
    public SettingsList getSL() {
        return getSL(getProjectName());
    }

    public synchronized void setSettingsList(SettingsList settingsList) {
        settingsMap.put(getProjectName(), settingsList);
    }

    public synchronized void setConfigList(ConfigList configList) {
        this.configList = configList;
    }

    /**
     * Parsed from home_config.plist when first asked for; an empty grid when there is none.
     */
    public synchronized HomeConfig getHomeConfig(String project) {
        HomeConfig hc = homeConfigMap.get(project);
        if (hc == null && project.equals(getProjectName())) {
            PlistHelper.parseFile("home_config.plist", "home_config.plist", project, this);
            hc = homeConfigMap.get(project);
        }
        return hc != null ? hc : new HomeConfig();
    }

    public synchronized void setHomeConfig(HomeConfig homeConfig) {
        homeConfigMap.put(getProjectName(), homeConfig);
    }

    /**
     * The side menu of the current project; null before it is parsed.
     */
    public synchronized SlideMenuConfig getSlideMenuConfig() {
        return slideMenuConfigMap.get(getProjectName());
    }

    public synchronized void setSlideMenuConfig(SlideMenuConfig slideMenuConfig) {
        slideMenuConfigMap.put(getProjectName(), slideMenuConfig);
    }

    public synchronized void setLocalizationMap(HashMap<String, String> localizationMap) {
        this.localizationMap = localizationMap;
    }

    /**
     * null when no language was chosen.
     */
    public String getStoredChoosenLanguage() {
        return getSharedPreferencesRoot().getString(PREF_CHOOSEN_LANGUAGE, null);
    }

    public void storeChoosenLanguage(String language) {
        getSharedPreferencesRoot().edit().putString(PREF_CHOOSEN_LANGUAGE, language).commit();
    }

    public ListType getSearchType() {
        return searchType;
    }

    public void setSearchType(ListType searchType) {
        this.searchType = searchType;
    }

    // ---------------------------------------------------------------------------------------
    // Screen, images, drawables
    // ---------------------------------------------------------------------------------------

    public int getScreenPixelsX() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenPixelsY() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * dp to pixels.
     */
    public int getDip(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    public synchronized Drawable getStar() {
        if (star == null) {
            loadFavoriteStarsAndDisclosure();
        }
        return star;
    }

    public synchronized Drawable getStarSelected() {
        if (starSelected == null) {
            loadFavoriteStarsAndDisclosure();
        }
        return starSelected;
    }

    /**
     * Prepares the two shared star drawables, tinted with starNormal and starSelected. (The
     * disclosure indicator is tinted by the lists that show it.)
     */
    @SuppressWarnings("deprecation")
    public synchronized void loadFavoriteStarsAndDisclosure() {
        if (star == null) {
            star = getResources().getDrawable(R.drawable.star).mutate();
            star.setColorFilter(Helper.getColor(R.color.starNormal), PorterDuff.Mode.SRC_ATOP);
        }
        if (starSelected == null) {
            starSelected = getResources().getDrawable(R.drawable.star_selected).mutate();
            starSelected.setColorFilter(Helper.getColor(R.color.starSelected), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * A new copy of the drawable tinted for the action bar: the settings' navigation bar front
     * colour, white when none is set.
     */
    @SuppressWarnings("deprecation")
    public Drawable setDrawableNavBarResource(int drawableRes) {
        Drawable d = getResources().getDrawable(drawableRes).mutate();
        int color = getSL().colorNavigationBarFront;
        d.setColorFilter(color != 0 ? color : Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        return d;
    }

    /**
     * A new copy of the drawable tinted for the sort tab bar (tabImageNormal).
     */
    @SuppressWarnings("deprecation")
    public Drawable setDrawableTabBarResource(int drawableRes) {
        Drawable d = getResources().getDrawable(drawableRes).mutate();
        d.setColorFilter(Helper.getColor(R.color.tabImageNormal), PorterDuff.Mode.SRC_ATOP);
        return d;
    }

    /**
     * The bitmap drawable scaled to fit w by h dp, keeping its ratio; null when it is no bitmap.
     */
    public Bitmap bitmapWithKeptRatio(int drawableRes, int w, int h) {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableRes);
        return scaleToFit(bm, getDip(w), getDip(h));
    }

    /**
     * The bitmap scaled to fit the fractions wFrac by hFrac of the screen, keeping its ratio;
     * null for null.
     */
    public Bitmap bitmapWithKeptRatioAndSizeOfScreen(Bitmap bm, float wFrac, float hFrac) {
        return scaleToFit(bm, (int) (getScreenPixelsX() * wFrac), (int) (getScreenPixelsY() * hFrac));
    }

    private static Bitmap scaleToFit(Bitmap bm, int maxW, int maxH) {
        if (bm == null || bm.getWidth() == 0 || bm.getHeight() == 0) {
            return bm;
        }
        float scale = Math.min((float) maxW / bm.getWidth(), (float) maxH / bm.getHeight());
        int w = Math.max(1, Math.round(bm.getWidth() * scale));
        int h = Math.max(1, Math.round(bm.getHeight() * scale));
        return Bitmap.createScaledBitmap(bm, w, h, true);
    }

    /**
     * The exhibitor's logo (a name starting with "/" is a file in the project's storage folder).
     */
    public Bitmap getExhibitorInnerBitmapFromExhibitor(ExhibitorObject exh, String project) {
        return loadLogo(exh.getLogo(), project, (int) (getScreenPixelsX() * 0.8f), (int) (getScreenPixelsY() * 0.35f));
    }

    /**
     * The exhibitor's logo when big, else its mini logo (the logo when it has none).
     */
    public Bitmap getExhibitorOuterBitmapFromExhibitor(ExhibitorObject exh, boolean big, String project) {
        String name = big || exh.getMiniLogo().length() == 0 ? exh.getLogo() : exh.getMiniLogo();
        return loadLogo(name, project, (int) (getScreenPixelsX() * 0.25f), (int) (getScreenPixelsY() * 0.1f));
    }

    private Bitmap loadLogo(String name, String project, int w, int h) {
        Bitmap bm = ImageHelper.loadImageWithFullPath(new File(getStoragePath(project), name).getPath(), w, h, this);
        if (bm == null) {
            bm = ImageHelper.loadImage(name, "", w, h, this);
        }
        return bm;
    }

    /**
     * The drawable resource named like the file (extension dropped, lower case); 0 when none.
     */
    public int getResourceIDFromFile(String fileName) {
        return getResources().getIdentifier(resourceName(fileName), "drawable", getPackageName());
    }

    private static String resourceName(String fileName) {
        String name = fileName.substring(fileName.lastIndexOf("/") + 1);
        int dot = name.lastIndexOf(".");
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name.toLowerCase(Locale.US);
    }

    // ---------------------------------------------------------------------------------------
    // Files, storage, preferences
    // ---------------------------------------------------------------------------------------

    /**
     * The storage folder of the current project.
     */
    public String getStoragePath() {
        return getStoragePath(getProjectName());
    }

    public String getStoragePath(String project) {
        return new File(getFilesDir(), project).getAbsolutePath();
    }

    public File getFile(String name, String project) {
        return new File(getStoragePath(project), name);
    }

    /**
     * A private file of the current project.
     */
    public FileInputStream getFileInputStream(String name) throws FileNotFoundException {
        return getFileInputStream(name, getProjectName());
    }

    public FileOutputStream getFileOutputStream(String name) throws FileNotFoundException {
        return getFileOutputStream(name, getProjectName());
    }

    public FileInputStream getFileInputStream(String name, String project) throws FileNotFoundException {
        return new FileInputStream(getFile(name, project));
    }

    /**
     * Creates the project's folder when needed.
     */
    public FileOutputStream getFileOutputStream(String name, String project) throws FileNotFoundException {
        new File(getStoragePath(project)).mkdirs();
        return new FileOutputStream(getFile(name, project));
    }

    public void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * The raw resource named like the file (extension dropped); 0 when none.
     */
    public int getResourceIDFromRaw(String fileName) {
        return getResources().getIdentifier(resourceName(fileName), "raw", getPackageName());
    }

    /**
     * The names tried for a file, most specific first: with "_android_v" + version code and the
     * language, with the version only, with the language only, and the name itself.
     */
    private ArrayList<String> versionAndLanguageNames(String name) {
        String base = name;
        String ext = "";
        int dot = name.lastIndexOf(".");
        if (dot > name.lastIndexOf("/")) {
            base = name.substring(0, dot);
            ext = name.substring(dot);
        }
        String version = "_android_v" + getVersionCode();
        String language = "_" + getLanguage();
        ArrayList<String> names = new ArrayList<String>();
        names.add(base + version + language + ext);
        names.add(base + version + ext);
        names.add(base + language + ext);
        names.add(name);
        return names;
    }

    private String getLanguage() {
        String language = sDefSystemLanguage;
        return language != null ? language : Locale.getDefault().getLanguage();
    }

    /**
     * A stored file of the project for the app version and/or language (File), else such a raw
     * resource (Integer id), else null.
     */
    public Object getFileOrRawWithAppVersionAndOrLanguage(String name, String project) {
        File file = getStoredFileWithAppVersionAndOrLanguage(name, project);
        if (file != null) {
            return file;
        }
        int id = getResourceIDFromRawWithAppVersionAndOrLanguage(name);
        return id != 0 ? Integer.valueOf(id) : null;
    }

    /**
     * The first existing stored variant, else the plain name's (not existing) file.
     */
    public File getFileWithAppVersionAndOrLanguage(String name, String project) {
        File file = getStoredFileWithAppVersionAndOrLanguage(name, project);
        return file != null ? file : getFile(name, project);
    }

    private File getStoredFileWithAppVersionAndOrLanguage(String name, String project) {
        for (String candidate : versionAndLanguageNames(name)) {
            File file = getFile(candidate, project);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * The first raw resource among the variants; 0 when none.
     */
    public int getResourceIDFromRawWithAppVersionAndOrLanguage(String name) {
        for (String candidate : versionAndLanguageNames(name)) {
            int id = getResourceIDFromRaw(candidate);
            if (id != 0) {
                return id;
            }
        }
        return 0;
    }

    /**
     * The preferences of the current project.
     */
    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences(getProjectName(), Context.MODE_PRIVATE);
    }

    /**
     * The preferences of the app as a whole (file "Push": push_id, ACTIVE_APP_USER, language).
     */
    public SharedPreferences getSharedPreferencesRoot() {
        return getSharedPreferences("Push", Context.MODE_PRIVATE);
    }

    /**
     * The object in a private file of the project, read once and then kept; empty when the file
     * is missing or holds another type.
     */
    private synchronized Object getPrivateObject(String fileName, String project, Class<?> type, Object empty) {
        String key = project + "/" + fileName;
        Object object = privateFiles.get(key);
        if (object == null) {
            try {
                ObjectInputStream ois = new ObjectInputStream(getFileInputStream(fileName, project));
                object = ois.readObject();
                ois.close();
            } catch (IOException e) {
                LogHelper.debug(TAG, "read " + key + ": " + e);
            } catch (ClassNotFoundException e) {
                LogHelper.debug(TAG, "read " + key + ": " + e);
            }
            if (!type.isInstance(object)) {
                object = empty;
            }
            privateFiles.put(key, object);
        }
        return object;
    }

    /**
     * Writes the kept object of a private file back to it.
     */
    private synchronized void writePrivateObject(String fileName, String project) {
        Object object = privateFiles.get(project + "/" + fileName);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(getFileOutputStream(fileName, project));
            oos.writeObject(object);
            oos.flush();
            oos.close();
        } catch (IOException e) {
            LogHelper.debug(TAG, "write " + project + "/" + fileName + ": " + e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Background jobs
    // ---------------------------------------------------------------------------------------

    private synchronized JobManager getJobManager() {
        if (jobManager == null) {
            jobManager = new JobManager(new Builder(this).build());
        }
        return jobManager;
    }

    public void addParseJob(String fileName, String project) {
        getJobManager().addJobInBackground(new ParseJob(fileName, project, this));
    }

    /**
     * url: full, "/name" or a bare name (both on the app server's project folder).
     */
    public void addDownloadJob(String url, String project, boolean force, String sha256, DownloadJob.OnDownloadListener listener) {
        getJobManager().addJobInBackground(new DownloadJob(url, project, force, sha256, this, listener));
    }

    /**
     * url: full or "/name" (on the app server's project folder); the job is tagged with the
     * project.
     */
    public void addDownloadJob(String url, String project, DownloadJob.OnDownloadListener listener) {
        getJobManager().addJobInBackground(new DownloadJob(url, project, this, listener));
    }

    /**
     * Queues a download for each listed file that is missing or older than its listed date.
     */
    public void downloadFiles(ArrayList<DownloadableFile> files, String project) {
        for (DownloadableFile df : files) {
            String path = df.getFilepath();
            if (path == null || path.length() == 0) {
                continue;
            }
            File local = getFile(path.substring(path.lastIndexOf("/") + 1), project);
            boolean outdated = !local.exists() || (df.getLastModified() != null && df.getLastModified().getTime() > local.lastModified());
            LogHelper.debug(TAG, "downloadFiles, " + path + ", outdated: " + outdated);
            if (outdated) {
                addDownloadJob(path, project, false, df.getSha256Checksum(), null);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Data stores filled by the plist parser
    // ---------------------------------------------------------------------------------------

    private void parseCurrent(String fileName) {
        PlistHelper.parseFile(fileName, fileName, getProjectName(), this);
    }

    public synchronized void setNameObjectsMap(HashMap<Integer, NameObject> nameObjectsMap) {
        this.nameObjectsMap = nameObjectsMap;
    }

    /**
     * The persons of the current project by id; empty when there are none.
     */
    public synchronized HashMap<Integer, NameObject> getNameObjectsMap() {
        if (nameObjectsMap == null) {
            parseCurrent("name_objects.plist");
            if (nameObjectsMap == null) {
                nameObjectsMap = new HashMap<Integer, NameObject>();
            }
        }
        return nameObjectsMap;
    }

    public synchronized void setProjectsList(ArrayList<Project> projectsList) {
        this.projectsList = projectsList;
    }

    public synchronized void setMapList(ArrayList<MapObject> mapList) {
        this.mapList = mapList;
    }

    /**
     * The maps of the current project in plist order; empty when there are none.
     */
    public synchronized ArrayList<MapObject> getMapList() {
        if (mapList == null) {
            parseCurrent("map_config.plist");
            if (mapList == null) {
                mapList = new ArrayList<MapObject>();
            }
        }
        return mapList;
    }

    public synchronized void setMapRoomList(ArrayList<MapRoomObject> mapRoomList) {
        this.mapRoomList = mapRoomList;
    }

    private synchronized ArrayList<MapRoomObject> getMapRoomList() {
        if (mapRoomList == null) {
            parseCurrent("map_info.plist");
            if (mapRoomList == null) {
                mapRoomList = new ArrayList<MapRoomObject>();
            }
        }
        return mapRoomList;
    }

    /**
     * Stores the new exhibitors; those that are new or changed since the previous list and have
     * a logo count as updated for the exhibitor badge.
     */
    public synchronized void setExhibitorList(ArrayList<ExhibitorObject> exhibitorList) {
        ArrayList<ExhibitorObject> previous = this.exhibitorList;
        if (previous != null && !previous.isEmpty()) {
            for (ExhibitorObject exh : exhibitorList) {
                int index = previous.indexOf(exh);
                if ((index < 0 || !signature(previous.get(index)).equals(signature(exh))) && exh.getLogo().length() > 0) {
                    updatedExhibitorIDsWithLogo.add(exh.getId());
                }
            }
        }
        this.exhibitorList = exhibitorList;
        notifyBadgeListener();
    }

    /**
     * The exhibitors of the current project; empty when there are none.
     */
    public synchronized ArrayList<ExhibitorObject> getExhibitorList() {
        if (exhibitorList == null) {
            parseCurrent("exhibitors.plist");
            if (exhibitorList == null) {
                exhibitorList = new ArrayList<ExhibitorObject>();
            }
        }
        return exhibitorList;
    }

    /**
     * Replaces the stored favourite exhibitors with their new versions; changed ones count as
     * updated for My event.
     */
    @SuppressWarnings("unchecked")
    public synchronized void checkExhibitorFavorites(String project) {
        ArrayList<ExhibitorObject> favorites = (ArrayList<ExhibitorObject>) getPrivateObject(EXHIBITOR_FAVORITES_FILE, project, ArrayList.class, new ArrayList<ExhibitorObject>());
        ArrayList<ExhibitorObject> current = exhibitorList != null ? exhibitorList : new ArrayList<ExhibitorObject>();
        boolean changed = false;
        for (int i = 0; i < favorites.size(); i++) {
            int index = current.indexOf(favorites.get(i));
            if (index >= 0) {
                ExhibitorObject fresh = current.get(index);
                if (!signature(fresh).equals(signature(favorites.get(i)))) {
                    updatedExhibitorIDs.add(fresh.getId());
                }
                favorites.set(i, fresh);
                changed = true;
            }
        }
        if (changed) {
            writePrivateObject(EXHIBITOR_FAVORITES_FILE, project);
            notifyBadgeListener();
        }
    }

    private static String signature(ExhibitorObject e) {
        return e.getTitle() + "|" + e.getSlogan() + "|" + e.getRoom() + "|" + e.getRoomId() + "|" + e.getExtraInfo() + "|" + e.getLogo() + "|" + e.getMiniLogo();
    }

    private static String signature(PdfObject p) {
        return p.toString() + "|" + p.getAbstract();
    }

    public synchronized void setAboutInfoList(ArrayList<ExhibitorObject> aboutInfoList, String project) {
        this.aboutInfoList = aboutInfoList;
    }

    /**
     * The info entries (about.plist) of the current project; empty when there are none.
     */
    public synchronized ArrayList<ExhibitorObject> getAboutInfoList() {
        if (aboutInfoList == null) {
            parseCurrent("about.plist");
            if (aboutInfoList == null) {
                aboutInfoList = new ArrayList<ExhibitorObject>();
            }
        }
        return aboutInfoList;
    }

    /**
     * Stores the programme of the project: events (day index = getSchemeDetail()) and day titles.
     * Events new or changed since the previous programme count as updated.
     */
    public synchronized void setSchemeList(ArrayList<PdfObject> list, ArrayList<String> dayStrings, String project) {
        ArrayList<PdfObject> previous = schemeMap.get(project);
        if (previous != null && !previous.isEmpty()) {
            for (PdfObject pdf : list) {
                int index = previous.indexOf(pdf);
                if (index < 0 || !signature(previous.get(index)).equals(signature(pdf))) {
                    updatedSchemeIDs.add(pdf.getId());
                }
            }
        }
        schemeMap.put(project, list);
        dayStringsMap.put(project, dayStrings);
        notifyBadgeListener();
    }

    /**
     * Replaces the stored favourite sessions with their new versions; changed ones count as
     * updated.
     */
    @SuppressWarnings("unchecked")
    public synchronized void checkScheduleFavorites(String project) {
        ArrayList<PdfObject> favorites = (ArrayList<PdfObject>) getPrivateObject(FAVORITES_FILE, project, ArrayList.class, new ArrayList<PdfObject>());
        ArrayList<PdfObject> current = schemeMap.get(project);
        if (current == null) {
            return;
        }
        boolean changed = false;
        for (int i = 0; i < favorites.size(); i++) {
            int index = current.indexOf(favorites.get(i));
            if (index >= 0) {
                PdfObject fresh = current.get(index);
                if (!signature(fresh).equals(signature(favorites.get(i)))) {
                    updatedSchemeIDs.add(fresh.getId());
                }
                favorites.set(i, fresh);
                changed = true;
            }
        }
        if (changed) {
            writePrivateObject(FAVORITES_FILE, project);
            notifyBadgeListener();
        }
    }

    public synchronized void setFormList(ArrayList<FormSectionObject> formList) {
        this.formList = formList;
    }

    public synchronized void setMyEventList(ArrayList<MyEventObject> myEventList) {
        this.myEventList = myEventList;
    }

    /**
     * The My event rows of the current project; empty when there are none.
     */
    public synchronized ArrayList<MyEventObject> getMyEventList() {
        if (myEventList == null) {
            parseCurrent("my_event_config.plist");
            if (myEventList == null) {
                myEventList = new ArrayList<MyEventObject>();
            }
        }
        return myEventList;
    }

    /**
     * Vote counts of the current project by session id.
     */
    public synchronized void setUnconferenceMap(HashMap<String, Integer> unconferenceMap) {
        unconferenceMaps.put(getProjectName(), unconferenceMap);
    }

    /**
     * A parsed people list (by its file name) of the current project.
     */
    public synchronized void setAttendersList(String fileName, ArrayList<NameObject> list) {
        attendersLists.put(fileName, list);
    }

    public synchronized void setExhibitorQuizCompanyIds(HashSet<String> ids) {
        exhibitorQuizCompanyIds = ids;
    }

    /**
     * Ids ("" + ExhibitorObject.getId()) of the quiz walk companies; empty when none.
     */
    public synchronized HashSet<String> getExhibitorQuizCompanyIds() {
        if (exhibitorQuizCompanyIds == null) {
            exhibitorQuizCompanyIds = new HashSet<String>();
        }
        return exhibitorQuizCompanyIds;
    }

    public synchronized void setCMEProjectsList(ArrayList<CMEProject> list) {
        cmeProjectsList = list;
    }

    public synchronized void setCMEPresentersList(ArrayList<CMEPresenter> list) {
        cmePresentersList = list;
    }

    public synchronized void setCMEStatisticsMap(HashMap<Integer, CMEStatistics> map) {
        cmeStatisticsMap = map;
    }

    public synchronized boolean isNameObjectsListNull() {
        return nameObjectsMap == null;
    }

    public synchronized boolean isSchemeListNull() {
        return schemeMap.get(getProjectName()) == null;
    }

    public synchronized boolean isExhibitorListNull() {
        return exhibitorList == null;
    }

    public synchronized boolean isAboutListNull() {
        return aboutInfoList == null;
    }

    public synchronized boolean isMyEventListNull() {
        return myEventList == null;
    }

    public synchronized boolean isMapListNull() {
        return mapList == null;
    }

    public synchronized boolean isMapRoomListNull() {
        return mapRoomList == null;
    }

    // ---------------------------------------------------------------------------------------
    // Lists, favourites, lookups
    // ---------------------------------------------------------------------------------------

    /**
     * The programme of the project (parsed when first asked for); empty when there is none.
     */
    public synchronized ArrayList<PdfObject> getSchemeList(String project) {
        if (schemeMap.get(project) == null && project.equals(getProjectName())) {
            parseCurrent("scheme.plist");
        }
        ArrayList<PdfObject> list = schemeMap.get(project);
        if (list == null) {
            list = new ArrayList<PdfObject>();
            schemeMap.put(project, list);
            dayStringsMap.put(project, new ArrayList<String>());
        }
        return list;
    }

    /**
     * The day titles of the programme, index = PdfObject.getSchemeDetail().
     */
    public synchronized ArrayList<String> getDayStringsToSchedule(String project) {
        getSchemeList(project);
        return dayStringsMap.get(project);
    }

    /**
     * The favourite sessions of the current project (kept in favorites.txt).
     */
    @SuppressWarnings("unchecked")
    public synchronized ArrayList<PdfObject> getFavoritesList() {
        return (ArrayList<PdfObject>) getPrivateObject(FAVORITES_FILE, getProjectName(), ArrayList.class, new ArrayList<PdfObject>());
    }

    /**
     * Adds the session to the project's favourites or removes it, and writes the file.
     */
    @SuppressWarnings("unchecked")
    public synchronized void addOrDeletePdfToFavorites(PdfObject pdf, String project) {
        ArrayList<PdfObject> favorites = (ArrayList<PdfObject>) getPrivateObject(FAVORITES_FILE, project, ArrayList.class, new ArrayList<PdfObject>());
        if (!favorites.remove(pdf)) {
            favorites.add(pdf);
        }
        writePrivateObject(FAVORITES_FILE, project);
    }

    public synchronized boolean pdfIsInFavorites(PdfObject pdf) {
        return getFavoritesList().contains(pdf);
    }

    /**
     * Explains the star once per project, the first time a session is starred.
     */
    public void checkIfFirstTimeFavourising(Activity activity, String project) {
        SharedPreferences prefs = getSharedPreferences(project, Context.MODE_PRIVATE);
        if (prefs.getBoolean(PREF_FIRST_TIME_FAVOURISING, true)) {
            prefs.edit().putBoolean(PREF_FIRST_TIME_FAVOURISING, false).commit();
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.notice)
                    .setMessage(R.string.notice_star)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * The favourite persons of the current project (kept in authorFavorites.txt, which may also
     * hold plain ids).
     */
    @SuppressWarnings("unchecked")
    public synchronized ArrayList<NameObject> getAuthorFavoritesList() {
        String key = getProjectName() + "/" + AUTHOR_FAVORITES_FILE;
        boolean read = privateFiles.containsKey(key);
        ArrayList<Object> list = (ArrayList<Object>) getPrivateObject(AUTHOR_FAVORITES_FILE, getProjectName(), ArrayList.class, new ArrayList<NameObject>());
        if (!read) {
            for (int i = list.size() - 1; i >= 0; i--) {
                Object o = list.get(i);
                if (o instanceof Integer) {
                    NameObject no = findNameObject((Integer) o);
                    if (no != null) {
                        list.set(i, no);
                    } else {
                        list.remove(i);
                    }
                } else if (!(o instanceof NameObject)) {
                    list.remove(i);
                }
            }
        }
        return (ArrayList<NameObject>) (ArrayList<?>) list;
    }

    public synchronized boolean authorIsInAuthorList(int nameId) {
        for (NameObject no : getAuthorFavoritesList()) {
            if (no.getId() == nameId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the person with the id to the favourite persons or removes it, and writes the file.
     */
    public synchronized void addOrDeleteNameObjectToAuthorFavorites(int nameId) {
        ArrayList<NameObject> favorites = getAuthorFavoritesList();
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getId() == nameId) {
                favorites.remove(i);
                writePrivateObject(AUTHOR_FAVORITES_FILE, getProjectName());
                return;
            }
        }
        NameObject no = findNameObject(nameId);
        if (no != null) {
            favorites.add(no);
            writePrivateObject(AUTHOR_FAVORITES_FILE, getProjectName());
        } else {
            LogHelper.debug(TAG, "addOrDeleteNameObjectToAuthorFavorites, unknown id: " + nameId);
        }
    }

    /**
     * The person with the id from name_objects, else from the programme's people; null when
     * unknown.
     */
    private synchronized NameObject findNameObject(int nameId) {
        NameObject no = getNameObjectsMap().get(nameId);
        if (no == null) {
            for (PdfObject pdf : getSchemeList(getProjectName())) {
                for (NameObject person : pdf.getNameObjects()) {
                    if (person.getId() == nameId) {
                        return person;
                    }
                }
            }
        }
        return no;
    }

    /**
     * The favourite exhibitors of the current project (kept in exhibitorsFavorites.txt).
     */
    @SuppressWarnings("unchecked")
    public synchronized ArrayList<ExhibitorObject> getExhibitorFavoritesList() {
        return (ArrayList<ExhibitorObject>) getPrivateObject(EXHIBITOR_FAVORITES_FILE, getProjectName(), ArrayList.class, new ArrayList<ExhibitorObject>());
    }

    public synchronized boolean exhibitorIsInFavorites(ExhibitorObject exh) {
        return getExhibitorFavoritesList().contains(exh);
    }

    /**
     * Adds the exhibitor to the favourites or removes it, and writes the file.
     */
    public synchronized void addOrDeleteExhibitorToExhibitorFavorites(ExhibitorObject exh) {
        ArrayList<ExhibitorObject> favorites = getExhibitorFavoritesList();
        if (!favorites.remove(exh)) {
            favorites.add(exh);
        }
        writePrivateObject(EXHIBITOR_FAVORITES_FILE, getProjectName());
    }

    /**
     * The kept person lists of the current project by list name (attenderFavorites.txt), e.g.
     * the scanned persons under "exhibitor_scans".
     */
    @SuppressWarnings("unchecked")
    private synchronized HashMap<String, ArrayList<NameObject>> getAttenderStore(String project) {
        return (HashMap<String, ArrayList<NameObject>>) getPrivateObject(ATTENDER_FAVORITES_FILE, project, HashMap.class, new HashMap<String, ArrayList<NameObject>>());
    }

    /**
     * The kept list of that name (live); empty when nothing is kept yet.
     */
    public synchronized ArrayList<NameObject> getAttenderFavoritesList(String fileName) {
        HashMap<String, ArrayList<NameObject>> store = getAttenderStore(getProjectName());
        ArrayList<NameObject> list = store.get(fileName);
        if (list == null) {
            list = new ArrayList<NameObject>();
            store.put(fileName, list);
        }
        return list;
    }

    /**
     * Appends the person to the kept list and writes the file.
     */
    public synchronized void addNameObjectToAttenders(NameObject no, String listName) {
        getAttenderFavoritesList(listName).add(no);
        writePrivateObject(ATTENDER_FAVORITES_FILE, getProjectName());
    }

    /**
     * Replaces the person equal to no (same id) in the kept list with no, or appends it, and
     * writes the file.
     */
    public synchronized void editNameObjectToAttenderFavorites(NameObject no, String listName) {
        ArrayList<NameObject> list = getAttenderFavoritesList(listName);
        int index = list.indexOf(no);
        if (index >= 0) {
            list.set(index, no);
        } else {
            list.add(no);
        }
        writePrivateObject(ATTENDER_FAVORITES_FILE, getProjectName());
    }

    /**
     * A copy of the people list of that name: a parsed people plist, else the kept list. Empty
     * when there is none.
     */
    public synchronized ArrayList<NameObject> getAttendersList(String fileName, String project) {
        boolean current = project.equals(getProjectName());
        if (current && !attendersLists.containsKey(fileName) && fileName.contains(".plist")) {
            parseCurrent(fileName);
            if (!attendersLists.containsKey(fileName)) {
                attendersLists.put(fileName, new ArrayList<NameObject>());
            }
        }
        ArrayList<NameObject> list = current ? attendersLists.get(fileName) : null;
        if (list == null) {
            list = getAttenderStore(project).get(fileName);
        }
        return list != null ? new ArrayList<NameObject>(list) : new ArrayList<NameObject>();
    }

    /**
     * The downloaded projects of the root project (downloadedProjects.txt); a live list.
     */
    @SuppressWarnings("unchecked")
    public synchronized ArrayList<Project> getDownloadedProjectsList(String rootProject) {
        return (ArrayList<Project>) getPrivateObject(DOWNLOADED_PROJECTS_FILE, rootProject, ArrayList.class, new ArrayList<Project>());
    }

    /**
     * The signed-in client-app users: the logged-in app user, when there is one.
     */
    public ArrayList<AppUser> getDownloadedProjectListAppUsers() {
        ArrayList<AppUser> users = new ArrayList<AppUser>();
        AppUser user = getLoggedInAppUser();
        if (user != null) {
            users.add(user);
        }
        return users;
    }

    /**
     * The sent pushes of the current project (push_list.plist), newest first; empty when none.
     */
    public synchronized ArrayList<SentPush> getNewsFeedList() {
        if (newsFeedList == null) {
            newsFeedList = PlistHelper.parsePushList("push_list.plist", getProjectName(), this);
            if (newsFeedList == null) {
                newsFeedList = new ArrayList<SentPush>();
            }
        }
        return newsFeedList;
    }

    /**
     * The news sent after the news feed was last shown.
     */
    public int getNbrOfNotReadPush() {
        long read = getSharedPreferences().getLong(PREF_NEWS_FEED_READ, 0);
        int count = 0;
        for (SentPush push : getNewsFeedList()) {
            if (push.getWhen() != null && push.getWhen().getTime() > read) {
                count++;
            }
        }
        return count;
    }

    public synchronized Collection<Integer> getUpdatedSchemeIDs() {
        return updatedSchemeIDs;
    }

    public synchronized Collection<String> getUpdatedExhibitorIDs() {
        return updatedExhibitorIDs;
    }

    public synchronized Collection<String> getUpdatedExhibitorIDsWithLogo() {
        return updatedExhibitorIDsWithLogo;
    }

    /**
     * The session was seen: it no longer counts as updated.
     */
    public void removeUpdatedFromSchedule(int pdfId) {
        boolean removed;
        synchronized (this) {
            removed = updatedSchemeIDs.remove(pdfId);
        }
        if (removed) {
            notifyBadgeListener();
        }
    }

    /**
     * The exhibitor was seen: it no longer counts as updated.
     */
    public void removeUpdatedFromExhibitors(String exhibitorId) {
        boolean removed;
        synchronized (this) {
            removed = updatedExhibitorIDs.remove(exhibitorId) | updatedExhibitorIDsWithLogo.remove(exhibitorId);
        }
        if (removed) {
            notifyBadgeListener();
        }
    }

    /**
     * Vote counts of the project by "" + session id; a live map, empty until counts are parsed.
     */
    public synchronized HashMap<String, Integer> getUnconferenceMap(String project) {
        HashMap<String, Integer> map = unconferenceMaps.get(project);
        if (map == null) {
            map = new HashMap<String, Integer>();
            unconferenceMaps.put(project, map);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private synchronized HashMap<String, Boolean> getNotUploadedUnconferenceMap() {
        return (HashMap<String, Boolean>) getPrivateObject(NOT_UPLOADED_UNCONFERENCE_FILE, getProjectName(), HashMap.class, new HashMap<String, Boolean>());
    }

    /**
     * A copy of the votes not yet uploaded: session id to add (true) or remove (false).
     */
    public synchronized HashMap<String, Boolean> getNotUploadedUnconference() {
        return new HashMap<String, Boolean>(getNotUploadedUnconferenceMap());
    }

    /**
     * Keeps a vote that did not arrive. A kept opposite vote for the same session cancels out
     * with it.
     */
    public synchronized void addNotUploadedUnconference(String pdfId, boolean add) {
        HashMap<String, Boolean> map = getNotUploadedUnconferenceMap();
        Boolean kept = map.get(pdfId);
        if (kept != null && kept != add) {
            map.remove(pdfId);
        } else {
            map.put(pdfId, add);
        }
        writePrivateObject(NOT_UPLOADED_UNCONFERENCE_FILE, getProjectName());
    }

    /**
     * The vote arrived: drops the kept vote for the session when it is this vote.
     */
    public synchronized void removeNotUploadedUnconference(String pdfId, boolean add) {
        HashMap<String, Boolean> map = getNotUploadedUnconferenceMap();
        Boolean kept = map.get(pdfId);
        if (kept != null && kept == add) {
            map.remove(pdfId);
            writePrivateObject(NOT_UPLOADED_UNCONFERENCE_FILE, getProjectName());
        }
    }

    /**
     * The selected category ids of the project, a copy; all categories until a choice is stored.
     */
    public synchronized HashSet<Integer> getSelectedCategoriesIdNew(String project) {
        HashSet<Integer> selected = selectedCategories.get(project);
        if (selected == null) {
            selected = new HashSet<Integer>();
            String stored = getSharedPreferences(project, Context.MODE_PRIVATE).getString(PREF_SELECTED_CATEGORIES, null);
            if (stored == null) {
                for (Category c : getSL(project).getCategories()) {
                    selected.add(c.getId());
                }
            } else {
                for (String id : stored.split(",")) {
                    if (id.length() > 0) {
                        selected.add(Integer.parseInt(id));
                    }
                }
            }
            selectedCategories.put(project, selected);
        }
        return new HashSet<Integer>(selected);
    }

    /**
     * Stores the selected category ids of the current project.
     */
    public synchronized void setSelectedCategoriesId(HashSet<Integer> ids) {
        selectedCategories.put(getProjectName(), new HashSet<Integer>(ids));
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) {
            sb.append(sb.length() > 0 ? "," : "").append(id);
        }
        getSharedPreferences().edit().putString(PREF_SELECTED_CATEGORIES, sb.toString()).commit();
    }

    /**
     * True when the session has a selected category, or no category at all.
     */
    public synchronized boolean isInFilter(PdfObject pdf) {
        if (pdf.getCategories().isEmpty()) {
            return true;
        }
        HashSet<Integer> selected = getSelectedCategoriesIdNew(getProjectName());
        for (Category c : pdf.getCategories()) {
            if (selected.contains(c.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * All notes of the current project (kept in notes.txt); a live list.
     */
    @SuppressWarnings("unchecked")
    public synchronized ArrayList<Note> getNoteList() {
        ArrayList<Object> notes = (ArrayList<Object>) getPrivateObject(NOTES_FILE, getProjectName(), ArrayList.class, new ArrayList<Note>());
        for (int i = notes.size() - 1; i >= 0; i--) {
            if (!(notes.get(i) instanceof Note)) {
                notes.remove(i);
            }
        }
        return (ArrayList<Note>) (ArrayList<?>) notes;
    }

    /**
     * The user's note on the person; null when there is none.
     */
    public synchronized Note getNoteFromNoteListWithNO(NameObject no) {
        for (Note note : getNoteList()) {
            if (note.isFor(no.getId(), Note.PERSON)) {
                return note;
            }
        }
        return null;
    }

    /**
     * Stores the text as the note on the person (replacing an earlier one); a blank text removes
     * the note. Writes the file.
     */
    public synchronized void saveNote(NameObject no, String text) {
        ArrayList<Note> notes = getNoteList();
        Note note = getNoteFromNoteListWithNO(no);
        if (note != null) {
            notes.remove(note);
        }
        if (text != null && text.trim().length() > 0) {
            notes.add(new Note(no.getId(), Note.PERSON, no.getFirstLastName(), text));
        }
        writePrivateObject(NOTES_FILE, getProjectName());
    }

    @SuppressWarnings("unchecked")
    private synchronized HashMap<String, QuizAnswer> getQuizWalkAnswers() {
        return (HashMap<String, QuizAnswer>) getPrivateObject(QUIZ_WALK_FILE, getProjectName(), HashMap.class, new HashMap<String, QuizAnswer>());
    }

    /**
     * The quiz walk answer given at the exhibitor; null when none.
     */
    public synchronized QuizAnswer getQuizWalkAnswer(String exhibitorId) {
        return getQuizWalkAnswers().get(exhibitorId);
    }

    /**
     * Keeps the answer (replacing an earlier one for the exhibitor) and writes the file.
     */
    public synchronized void addQuizWalkAnswer(QuizAnswer answer) {
        getQuizWalkAnswers().put(answer.getId(), answer);
        writePrivateObject(QUIZ_WALK_FILE, getProjectName());
    }

    public synchronized Collection<String> getMapRoomIds() {
        ArrayList<String> ids = new ArrayList<String>();
        for (MapRoomObject room : getMapRoomList()) {
            ids.add(room.getId());
        }
        return ids;
    }

    /**
     * null for an unknown room.
     */
    public synchronized MapRoomObject getMapRoomObjectFromId(String roomId, String project) {
        if (roomId == null) {
            return null;
        }
        for (MapRoomObject room : getMapRoomList()) {
            if (room.getId().equals(roomId)) {
                return room;
            }
        }
        return null;
    }

    /**
     * The map the room is on; null for a null room or an unknown map.
     */
    public synchronized MapObject getMapObjectFromMapRoomObject(MapRoomObject room, String project) {
        if (room == null) {
            return null;
        }
        for (MapObject map : getMapList()) {
            if (map.getId().equals(room.getMapId())) {
                return map;
            }
        }
        return null;
    }

    /**
     * The map with the exhibitor's stand; null when it has none.
     */
    public MapObject getMapObjectFromExhibitor(ExhibitorObject exh, String project) {
        return getMapObjectFromMapRoomObject(getMapRoomObjectFromId(exh.getRoomId(), project), project);
    }

    // ---------------------------------------------------------------------------------------
    // Actions, navigation, network
    // ---------------------------------------------------------------------------------------

    /**
     * Opens the screen that the tile's (or push's) method names and logs the click.
     */
    public void homeButtonOnClick(Pushable p, Activity activity, GAClickName category) {
        String method = p.getMethod();
        String name = method.toLowerCase(Locale.US);
        addEvent(category, method, p.getTitle());
        LogHelper.debug(TAG, "homeButtonOnClick: " + p);

        Intent intent = null;
        if (method.equals("INFO_INNER")) {
            ExhibitorObject entry = findAboutEntry(p.getList(), p.getId());
            if (entry == null) {
                LogHelper.debug(TAG, "homeButtonOnClick, no info entry " + p.getId() + " in " + p.getList());
                return;
            }
            intent = new Intent(activity, ExhibitorInner.class);
            intent.putExtra("exh", entry);
            intent.putExtra("fromAbout", true);
        } else if (method.equals("NEWS_FEED") || method.contains("PUSH")) {
            showNewsFeed(activity);
            return;
        } else if (method.equals("listScheduleButtonOnClick")) {
            intent = new Intent(activity, ScheduleListView.class);
            intent.putExtra("listType", ListType.SCHEDULE);
        } else if (method.equals("scheduleButtonOnClick")) {
            intent = new Intent(activity, ScheduleListView.class);
            intent.putExtra("listType", ListType.SCHEDULE);
            intent.putExtra(ScheduleListView.GRAPHICAL_FIRST, true);
        } else if (name.contains("rotate")) {
            intent = new Intent(activity, GraphicalScheduleRotate.class);
            intent.putExtra("listType", ListType.SCHEDULE);
        } else if (name.contains("exhibitorscan")) {
            intent = new Intent(activity, ExhibitorScanLoginActivity.class);
        } else if (name.contains("exhibitor")) {
            intent = new Intent(activity, ExhibitorListView.class);
        } else if (name.contains("personal")) {
            intent = new Intent(activity, MyEventTableView.class);
            intent.putExtra("listType", ListType.MY_EVENT);
        } else if (name.contains("author")) {
            intent = new Intent(activity, AuthorTableView.class);
            intent.putExtra("listType", ListType.AUTHORS);
            intent.putExtra("Object", p.getList());
        } else if (name.contains("info")) {
            intent = new Intent(activity, MyEventTableView.class);
            intent.putExtra("listType", ListType.INFO);
            intent.putExtra("Object", p.getList());
        } else if (name.contains("map")) {
            intent = new Intent(activity, MapMain.class);
            for (MapObject map : getMapList()) {
                if (map.getId().equals(p.getList())) {
                    intent.putExtra("map_object", map);
                }
            }
        }

        if (intent == null) {
            LogHelper.debug(TAG, "homeButtonOnClick, no screen for: " + method);
            return;
        }
        if (!intent.hasExtra("title")) {
            intent.putExtra("title", p.getTitle());
        }
        activity.startActivity(intent);
    }

    /**
     * The info entry with the id, from the loaded about list or else from the named list file.
     */
    private ExhibitorObject findAboutEntry(String listName, String id) {
        for (ExhibitorObject entry : getAboutInfoList()) {
            if (entry.getId().equals(id)) {
                return entry;
            }
        }
        if (listName.length() > 0) {
            for (ExhibitorObject entry : PlistHelper.parseAboutList(listName, getProjectName(), this)) {
                if (entry.getId().equals(id)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * The sent pushes in a plain list dialog; they then count as read.
     */
    private void showNewsFeed(Activity activity) {
        ArrayList<SentPush> list = getNewsFeedList();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        CharSequence[] items = new CharSequence[list.size()];
        for (int i = 0; i < list.size(); i++) {
            SentPush push = list.get(i);
            items[i] = push.getTitle() + "\n" + push.getMessage() + (push.getWhen() != null ? "\n" + sdf.format(push.getWhen()) : "");
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.data_news_feed)
                .setItems(items, null)
                .setPositiveButton(R.string.ok, null)
                .show();
        getSharedPreferences().edit().putLong(PREF_NEWS_FEED_READ, System.currentTimeMillis()).commit();
        notifyBadgeListener();
    }

    /**
     * A dialog with the push; with a Pushable it offers to open its screen.
     */
    public void showPushMessage(String title, String message, final Pushable pushable, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null);
        if (pushable != null) {
            builder.setNeutralButton(R.string.data_open, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    homeButtonOnClick(pushable, activity, GAClickName.HOME);
                }
            });
        }
        builder.show();
    }

    /**
     * Analytics is an outside service: the click is logged.
     */
    public void addEvent(GAClickName category, String action, String label) {
        LogHelper.debug("Analytics", category + " / " + action + " / " + label);
    }

    /**
     * Opens the PDF in a PDF app; a toast when there is none.
     */
    public void openPDFInternal(File file, String title, Activity activity) {
        LogHelper.debug(TAG, "openPDFInternal: " + file + ", title: " + title);
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.data_no_pdf_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the URL ("http://" is added when it has no scheme) in the browser.
     */
    public void openBrowser(String url, String title, Activity activity) {
        String target = url.contains("://") ? url : "http://" + url;
        LogHelper.debug(TAG, "openBrowser: " + target + ", title: " + title);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
        } catch (ActivityNotFoundException e) {
            LogHelper.debug(TAG, "openBrowser, no browser: " + e);
        }
    }

    /**
     * Opens a mail to the address. Takes a bare address, a "mailto:" text or a URL holding an
     * address.
     */
    public void sendMail(String to, Activity activity) {
        String address = to;
        int mailto = address.indexOf("mailto:");
        if (mailto >= 0) {
            address = address.substring(mailto + "mailto:".length());
        }
        Matcher m = MAIL_ADDRESS.matcher(address);
        if (m.find()) {
            address = m.group();
        }
        LogHelper.debug(TAG, "sendMail: " + address);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        try {
            activity.startActivity(Intent.createChooser(intent, getString(R.string.data_send_mail)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_installed_email_client, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the dialer with the number ("tel:..." or bare).
     */
    public void makeCall(String number, Activity activity) {
        String tel = number.startsWith("tel:") ? number : "tel:" + number;
        LogHelper.debug(TAG, "makeCall: " + tel);
        try {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(tel)));
        } catch (ActivityNotFoundException e) {
            LogHelper.debug(TAG, "makeCall, no dialer: " + e);
        }
    }

    public boolean deviceCanMakeCalls() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * A dialog with the person's details, offering to call and to add the person to the contacts.
     */
    public void showAttender(final NameObject no, final Activity activity) {
        String name = no.getFirstLastName();
        StringBuilder details = new StringBuilder();
        for (String line : new String[] { no.getPhone(), no.getEmail(), no.getInstitution(), no.getCity() }) {
            if (line != null && line.length() > 0) {
                details.append(details.length() > 0 ? "\n" : "").append(line);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(name.length() > 0 ? name : no.getPhone())
                .setMessage(details.toString())
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.data_add_contact, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addPersonToContacts(no, activity);
                    }
                });
        if (no.getPhone().length() > 0 && deviceCanMakeCalls()) {
            builder.setPositiveButton(R.string.data_call, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    makeCall(no.getPhone(), activity);
                }
            });
        }
        builder.show();
    }

    /**
     * Opens the contacts app's new-contact form filled with the person.
     */
    public void addPersonToContacts(NameObject no, Activity activity) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, no.getFirstLastName());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, no.getPhone());
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, no.getEmail());
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, no.getCompany().length() > 0 ? no.getCompany() : no.getInstitution());
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, no.getOccupation());
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, no.getNote());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.debug(TAG, "addPersonToContacts, no contacts app: " + e);
        }
    }

    /**
     * Asks the CME server which projects are restricted for the user; the answer is a JSON array
     * of project names.
     */
    public void fetchCMERestrictedProjects(CMEUser user) {
        RequestParams params = new RequestParams();
        params.put("projects", "projects");
        params.put("username", user.getUsername());
        new AsyncHttpClient().post("https://app.example/kas/CMEAppUser", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                LogHelper.debug(TAG, "fetchCMERestrictedProjects, status code: " + statusCode + ", resp: " + response);
                try {
                    JSONArray array = new JSONArray(response);
                    ArrayList<String> projects = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        projects.add(array.getString(i));
                    }
                    cmeRestrictedProjects = projects;
                } catch (JSONException e) {
                    LogHelper.debug(TAG, "fetchCMERestrictedProjects, unreadable answer: " + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogHelper.debug(TAG, "fetchCMERestrictedProjects, failed: " + statusCode + ", " + error);
            }
        });
    }

    /**
     * The partner's session cookie comes from an outside service that is not reached here: the
     * callback, when given, is told it failed.
     */
    public void fetchMedinetCookie(Callback callback) {
        LogHelper.debug(TAG, "fetchMedinetCookie: no partner service");
        if (callback != null) {
            callback.onUpdate(false);
        }
    }
}

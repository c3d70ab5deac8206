/*
 * Turns the home screen dictionary of a plist into a typed, read-only view of the tile grid. The
 * parsing constructor first runs the empty constructor so both tile lists and the two strings
 * exist, then fills each field from its key, and the getters hand the results out unchanged.
 * HomeButton and NewsFeed build the tiles, the banner and the news ticker from nested
 * dictionaries. Grid sizes and border width are clamped to zero or more.
 */
package com.aldadex.general.config;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;

/**
 * The home grid from home_config.plist. Keys: buttons, buttonsLandscape (HomeButton
 * dictionaries), poweredBy (a HomeButton), poweredByHeight (fraction of the screen height),
 * newsFeed, homeBackgroundImage, rows, cols, rowsLandscape, colsLandscape (0 = default),
 * skipColorOverlay, borderWidth (dp), cornerRadius, borderColor.
 */
public class HomeConfig extends PlistObject {

    /**
     * Portrait tiles in plist order. getButtons returns this same list, so changes made by a
     * caller are seen by every later reader.
     */
    private ArrayList<HomeButton> buttons;
    private ArrayList<HomeButton> buttonsLandscape;
    private HomeButton poweredBy;
    private double poweredByHeight;
    private NewsFeed newsFeed;
    private String homeBackgroundImage;
    private int nbrOfRows;
    private int nbrOfColoumns;
    private int nbrOfRowsLandscape;
    private int nbrOfColoumnsLandscape;
    private boolean skipColorOverlay;
    private int borderWidth;
    private float cornerRadius;
    private String borderColor;

    /**
     * An empty grid (no tiles), used until home_config.plist is parsed.
     */
    public HomeConfig() {
        buttons = new ArrayList<HomeButton>();
        buttonsLandscape = new ArrayList<HomeButton>();
        homeBackgroundImage = "";
        borderColor = "";
    }

    public HomeConfig(NSDictionary dic) {
        // Must run first, because it creates the two lists the loops below append to.
        this();
        for (NSObject o : getArrayFromDic("buttons", dic)) {
            // Entries that are not dictionaries are skipped silently, so the list can be shorter
            // than the plist array.
            if (o instanceof NSDictionary)
                buttons.add(new HomeButton((NSDictionary) o));
        }
        for (NSObject o : getArrayFromDic("buttonsLandscape", dic)) {
            if (o instanceof NSDictionary)
                buttonsLandscape.add(new HomeButton((NSDictionary) o));
        }
        NSDictionary pb = getDictionaryFromDic("poweredBy", dic);
        if (pb != null)
            poweredBy = new HomeButton(pb);
        poweredByHeight = getDoubleFromDic("poweredByHeight", 0.1, dic);
        NSDictionary nf = getDictionaryFromDic("newsFeed", dic);
        if (nf != null)
            newsFeed = new NewsFeed(nf);
        homeBackgroundImage = getStringFromDic("homeBackgroundImage", dic);
        // Negative counts clamp to 0, so rows -3 gives the same value as rows 0.
        nbrOfRows = Math.max(0, getIntegerFromDic("rows", dic));
        nbrOfColoumns = Math.max(0, getIntegerFromDic("cols", dic));
        nbrOfRowsLandscape = Math.max(0, getIntegerFromDic("rowsLandscape", dic));
        nbrOfColoumnsLandscape = Math.max(0, getIntegerFromDic("colsLandscape", dic));
        skipColorOverlay = getBooleanFromDic("skipColorOverlay", dic);
        borderWidth = Math.max(0, getIntegerFromDic("borderWidth", dic));
        // Read as a double and narrowed to float, so very precise plist values lose digits. Unlike
        // the integer sizes, it gets no lower bound here.
        cornerRadius = (float) getDoubleFromDic("cornerRadius", 0, dic);
        borderColor = getStringFromDic("borderColor", dic);
    }

    public ArrayList<HomeButton> getButtons() {
        return buttons;
    }

    public ArrayList<HomeButton> getButtonsLandscape() {
        return buttonsLandscape;
    }

    /**
     * null when the config has no banner.
     */
    public HomeButton getPoweredBy() {
        return poweredBy;
    }

    public double getPoweredByHeight() {
        return poweredByHeight;
    }

    /**
     * null when the config has no news ticker.
     */
    public NewsFeed getNewsFeed() {
        return newsFeed;
    }

    public String getHomeBackgroundImage() {
        return homeBackgroundImage;
    }

    public int getNbrOfRows() {
        return nbrOfRows;
    }

    public int getNbrOfColoumns() {
        return nbrOfColoumns;
    }

    public int getNbrOfRowsLandscape() {
        return nbrOfRowsLandscape;
    }

    public int getNbrOfColoumnsLandscape() {
        return nbrOfColoumnsLandscape;
    }

    public boolean isSkipColorOverlay() {
        return skipColorOverlay;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public String getBorderColor() {
        return borderColor;
    }

    @Override
    public String toString() {
        // Only the portrait grid size is printed, and a missing banner or ticker shows as null.
        return "HomeConfig " + buttons.size() + " buttons (" + buttonsLandscape.size() + " landscape), " + nbrOfRows + "x" + nbrOfColoumns
                + ", poweredBy " + poweredBy + ", newsFeed " + newsFeed;
    }
}

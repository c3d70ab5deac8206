/*
 * Parses one tile or menu entry from a plist dictionary through PlistObject's helpers. The
 * position and span are clamped so that row and col are at least 0 and the spans at least 1. The
 * text comes either as one string or as a dictionary of translations, and getLocalizedText chooses
 * between them when the tile is shown. All fields are set in the constructor and only read by the
 * getters.
 */
package com.aldadex.general.config;

import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.HashMap;
import java.util.Locale;

/**
 * One home tile (or side-menu entry, or the "powered by" banner) from home_config.plist /
 * sliding_menu.plist. Keys: method, object, row, col, rowSpan, colSpan (default 1), text (a
 * string, or a dictionary of texts by language code), backgroundImage, foregroundImage,
 * imageColor, textColor, color, ignoreBorderInset, ignoreBorderInsetHorizontal,
 * ignoreBorderInsetVertical. Strings are never null.
 */
public class HomeButton extends PlistObject {

    private String method;
    private String object;
    private int row;
    private int col;
    private int rowSpan;
    private int colSpan;
    private String text;
    private HashMap<String, String> texts;
    private String backgroundImage;
    private String foregroundImage;
    private String imageColor;
    private String textColor;
    private String color;
    private boolean ignoreBorderInset;
    private boolean ignoreBorderInsetHorizontal;
    private boolean ignoreBorderInsetVertical;

    public HomeButton(NSDictionary dic) {
        method = getStringFromDic("method", dic);
        object = getStringFromDic("object", dic);
        // A negative row or column becomes 0, so a tile never sits before the first cell.
        row = Math.max(0, getIntegerFromDic("row", dic));
        col = Math.max(0, getIntegerFromDic("col", dic));
        // Spans below 1 become 1: a missing or 0 rowSpan gives a tile one cell high.
        rowSpan = Math.max(1, getIntegerFromDic("rowSpan", dic));
        colSpan = Math.max(1, getIntegerFromDic("colSpan", dic));
        texts = new HashMap<String, String>();
        // A dictionary under "text" means translations. text is then "" and only texts is filled;
        // otherwise texts stays empty and the plain string is used.
        NSDictionary textDic = getDictionaryFromDic("text", dic);
        if (textDic != null) {
            text = "";
            for (String lang : textDic.allKeys()) {
                NSObject o = textDic.objectForKey(lang);
                // Each translation is stored as its toString text under its language code.
                texts.put(lang, o.toString());
            }
        } else {
            text = getStringFromDic("text", dic);
        }
        backgroundImage = getStringFromDic("backgroundImage", dic);
        foregroundImage = getStringFromDic("foregroundImage", dic);
        imageColor = getStringFromDic("imageColor", dic);
        textColor = getStringFromDic("textColor", dic);
        color = getStringFromDic("color", dic);
        ignoreBorderInset = getBooleanFromDic("ignoreBorderInset", dic);
        ignoreBorderInsetHorizontal = getBooleanFromDic("ignoreBorderInsetHorizontal", dic);
        ignoreBorderInsetVertical = getBooleanFromDic("ignoreBorderInsetVertical", dic);
    }

    public String getMethod() {
        return method;
    }

    /**
     * What the method opens (a list or file name, a URL); "" when nothing.
     */
    public String getObject() {
        return object;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public int getColSpan() {
        return colSpan;
    }

    /**
     * The text in the chosen language (Global.sDefSystemLanguage, else the device language),
     * falling back to English and then to any text given.
     */
    public String getLocalizedText() {
        // An empty map means a plain string was given, which is returned as is.
        if (texts.isEmpty())
            return text;
        String lang = Global.sDefSystemLanguage;
        // The chosen language applies only when it has a translation. Otherwise the device
        // language is tried: with texts {"de","en"}, sDefSystemLanguage "fr" and a German device,
        // "de" is picked.
        if (lang == null || !texts.containsKey(lang))
            lang = Locale.getDefault().getLanguage();
        // If the device language is missing too, English is tried.
        if (!texts.containsKey(lang))
            lang = "en";
        if (texts.containsKey(lang))
            return texts.get(lang);
        // With no English text either, the first value of the HashMap is used, and its iteration
        // order does not follow the plist order. The map is non-empty here, so next() finds a
        // value.
        return texts.values().iterator().next();
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getForegroundImage() {
        return foregroundImage;
    }

    public String getImageColor() {
        return imageColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getColor() {
        return color;
    }

    public boolean isIgnoreBorderInset() {
        return ignoreBorderInset;
    }

    public boolean isIgnoreBorderInsetHorizontal() {
        return ignoreBorderInsetHorizontal;
    }

    public boolean isIgnoreBorderInsetVertical() {
        return ignoreBorderInsetVertical;
    }

    @Override
    public String toString() {
        // Uses getLocalizedText, so the text logged depends on the language settings at the time
        // of the call.
        return "HomeButton " + method + " (" + row + "," + col + " " + rowSpan + "x" + colSpan + "): " + getLocalizedText();
    }
}

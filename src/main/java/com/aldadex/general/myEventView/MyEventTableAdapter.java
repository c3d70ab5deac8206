/*
 * Binds list rows to one of two data sets, chosen by the list type fixed at construction: MY_EVENT
 * rows come from a list of MyEventObject entries and INFO rows from a list of ExhibitorObject
 * entries. getCount reports the size of the chosen list. getView inflates either a single-column
 * cell or, for INFO with more than one column, a waterfall cell, and caches the cell's child views
 * in an eventHolder stored as the row's tag. The column count also decides the view type, so a
 * recycled row handed back to getView was built from the same layout as the row about to be bound.
 * Images come from ImageHelper, from app-state bitmap helpers, or from the inner DrawableManager,
 * which loads a drawable on a worker thread and posts it back through a Handler tagged on the
 * target ImageView.
 */
package com.aldadex.general.myEventView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * ArrayAdapter serves only as the base here: no items are handed to the superclass, so getCount
 * and getView are overridden to read the two lists kept below.
 */
public class MyEventTableAdapter extends ArrayAdapter<Object> {
    private String TAG                       = "MyEventTableAdapter";
    private Global appState;
    private SettingsList sl;
    private Context context;

    // holds your cells
    private LayoutInflater mInflater;

    // info icon
    private Drawable infoIcon;

    // ExhibitorObject - Array
    private ArrayList<ExhibitorObject> aboutInfoList;
    private ArrayList<MyEventObject> myEventList;

    // currentList-type
    private ListType                listType;
    /**
     * A value of 1 or less selects view type 0 and the single-column cell. Larger values select
     * view type 1 and, for INFO, the waterfall cell. setColumnCount may change it after
     * construction.
     */
    private int colCount;

    // Drawable Manager
    private DrawableManager dm;

    /**
     * textViewResourceId only goes to the superclass; getView chooses the layouts that are
     * actually inflated. The application context must be a Global, otherwise the cast below throws
     * a ClassCastException.
     */
    public MyEventTableAdapter(Context context, int textViewResourceId, ListType listType, ArrayList<ExhibitorObject> aboutInfoList, ArrayList<MyEventObject> myEventList, int colCount) {
        super(context, textViewResourceId);

        this.listType = listType;
        appState = (Global) context.getApplicationContext();
        sl = appState.getSL();

        // vars
        this.aboutInfoList = aboutInfoList;
        this.myEventList = myEventList;
        this.colCount = colCount;

        LogHelper.debug(TAG, "MyEventTableAdapter, init(): " + aboutInfoList);

        dm = new DrawableManager();

        this.context = context;

        // init cell-holder
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // inPurgeable lets platforms that honour the flag reclaim the decoded bitmap's pixel
        // memory; it applies to the icon decoded below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;

        // LightingColorFilter(0, color) multiplies each colour channel by zero and then adds the
        // given colour, so every pixel takes that colour while keeping its alpha. The icon becomes
        // a flat silhouette in the configured colour, and every tint in this class follows this
        // pattern.
        int colorDefaultIcon     = sl.colorDefaultIcon;
        // color filter for the info icon
        ColorFilter filter       = new LightingColorFilter(0, colorDefaultIcon);

        // load icon
        infoIcon = new BitmapDrawable(getContext().getResources(),
                                    appState.bitmapWithKeptRatioAndSizeOfScreen(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_152_aim, options), 0.25f, 0.1f));
        infoIcon.setColorFilter(filter);


        LogHelper.debug(TAG, "MyEventTableAdapter, getCount(): " + getCount());
    }

    /**
     * Two view types give the list separate recycling pools, so a waterfall cell is never passed
     * back as convertView for a single-column row, and the reverse.
     */
    @Override
    public int getViewTypeCount()
    {
        // Count of different layouts
        return 2;
    }

    /**
     * The type depends only on colCount, not on position, so all rows share one type until
     * setColumnCount changes it. For MY_EVENT, both values lead to the same cell layout.
     */
    @Override
    public int getItemViewType(int position)
    {
        // Return a value between 0 and (getViewTypeCount - 1)
        if(colCount <= 1)
            return 0;
        else
            return 1;
    }

    /* (non-Javadoc)
     * Creates a row-view for every position.
     * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // getView first picks the branch for listType. Within it, the method reuses convertView
        // and its eventHolder when it gets one, or else inflates a layout and fills a new holder.
        // It then sets all per-row content on every call, because a reused cell still shows the
        // row it was last bound to.
        LogHelper.debug("", "getView, posStart: " + position);
        // holds every reusable cell
        eventHolder holder;

        // view holds our inflated cell-view
        View v = convertView;

        /*===========================================================================================================================================
                                                                MY_EVENT
        ===========================================================================================================================================*/
        if(listType == ListType.MY_EVENT) {
            // position is within 0..getCount()-1, which for MY_EVENT is myEventList's size.
            MyEventObject object = myEventList.get(position);

            // use reusable cell if possible
            if (v == null) {
                // add cell to view
                v = mInflater.inflate(R.layout.my_event_cell, parent, false);

                // init holder
                holder = new eventHolder();
                // The MY_EVENT cell looks up only t, imgView, disclosure and badge. The holder's
                // other fields stay null, and this branch never reads them.
                holder.t = (TextView) v.findViewById(R.id.text);
                holder.imgView = (ImageView) v.findViewById(R.id.my_event_cell_picture);

                holder.disclosure = (ImageView) v.findViewById(R.id.disclosure_arrow);

                // badge
                holder.badge = (TextView) v.findViewById(R.id.my_event_cell_badge);

                // set disclosure - icon, bg
                int colorDisclosure = appState.getSL().colorDisclosure;
                ColorFilter filter = new LightingColorFilter(0, colorDisclosure);

                // The arrow bitmap and its tint are set only when the cell is first inflated. The
                // drawable stays with the view, so reused cells keep it without loading it again.
                holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.icon_arrow_right_trim, 30, 30));
                holder.disclosure.getDrawable().setColorFilter(filter);

                // assign holder to view
                v.setTag(holder);
            } else {
                // reuse holder
                holder = (eventHolder) v.getTag();
            }
            // title need to be set?
            if(object.getTitle().length() == 0) {
                // An empty title is filled in from the controller name and written back into the
                // object, so later binds of the same entry skip this block. A controller not
                // listed here leaves the title empty.
                if(object.getController().equals("myschedule"))
                    object.setTitle(appState.getString(R.string.my_program));
                else if(object.getController().equals("favorized_exhibitors"))
                    object.setTitle(appState.getString(R.string.my_exhibitors));
                else if(object.getController().equals("favorized_abstracts"))
                    object.setTitle(appState.getString(R.string.my_abstracts));
                else if(object.getController().equals("favorized_authors"))
                    object.setTitle(appState.getString(R.string.my_authors));
                else if(object.getController().equals("mynotes"))
                    object.setTitle(appState.getString(R.string.my_notes));
                else if(object.getController().equals("myscanned"))
                    object.setTitle(appState.getString(R.string.scanned_persons));
            }

            // set title
            holder.t.setText(object.getTitle());

            // set image about icon-file path
            String image = object.getImage();

            // A path that starts with a slash is cut down to the part after its last slash and
            // handed to the DrawableManager with no exhibitor and resourceId -1. fetchDrawable
            // then passes that name to getResourceIDFromFile and uses icon_144 when it returns 0.
            if(image.startsWith("/")) {
                holder.imgView.setVisibility(View.VISIBLE);
                // e.g. /cache/.../myProgram.png
                dm.fetchDrawableOnThread(null, -1, image.substring(image.lastIndexOf("/") + 1), holder.imgView, false, false);
            }
            else {
                // Any other value is loaded synchronously through ImageHelper at 35 dp square,
                // with info_icon as the fallback resource, and is then tinted with the default
                // icon colour.
                holder.imgView.setVisibility(View.VISIBLE);

                LogHelper.debug(TAG, "my_event, getView, icon: " + image);
                BitmapDrawable icon = new BitmapDrawable(appState.getResources(),
                                                         ImageHelper.loadImage(  image,
                                                                                "",
                                                                                R.drawable.info_icon,
                                                                                appState.getDip(35),
                                                                                appState.getDip(35),
                                                                                appState));

                int colorDefaultIcon     = appState.getSL().colorDefaultIcon;
                ColorFilter filter       = new LightingColorFilter(0, colorDefaultIcon);
                icon.setColorFilter(filter);

                holder.imgView.setImageDrawable(icon);
                holder.imgView.setTag(null); // no earlier image thread writes here now
            }

            // badge
            if(appState.getSL(appState.getProjectName()).isUseUpdatedNotification() && object.getController().equals("myschedule") && appState.getUpdatedSchemeIDs().size() > 0) {
                // The badge shows how many IDs were updated; for example, three updated schedule
                // IDs show "3". Only the schedule and favourite-exhibitor entries get a badge, and
                // only when updated notifications are enabled. In every other case the badge is
                // set INVISIBLE, which keeps its space in the row and hides any stale count on a
                // recycled cell.
                holder.badge.setText("" + appState.getUpdatedSchemeIDs().size());
                holder.badge.setVisibility(View.VISIBLE);
            }
            else if(appState.getSL(appState.getProjectName()).isUseUpdatedNotification() && object.getController().equals("favorized_exhibitors") && appState.getUpdatedExhibitorIDs().size() > 0) {
                holder.badge.setText("" + appState.getUpdatedExhibitorIDs().size());
                holder.badge.setVisibility(View.VISIBLE);
            }
            else
                holder.badge.setVisibility(View.INVISIBLE);
        }
        /*===========================================================================================================================================
                                                                    INFO        &   WATERFALL
        ===========================================================================================================================================*/
        else if(listType == ListType.INFO) {
            // waterfall layout with several columns
            if(colCount > 1) {
                // In the waterfall cell only t and imgView are looked up, so disclosure, badge,
                // bottomLine, imgHolder and holder stay null for cells of this layout.
                if (v == null) {
                    // add cell to view
                    v = mInflater.inflate(R.layout.my_event_waterfall, parent, false);

                    // init holder
                    holder = new eventHolder();
                    holder.t = (TextView) v.findViewById(R.id.my_event_waterfall_text);
                    holder.imgView = (ImageView) v.findViewById(R.id.my_event_waterfall_cell_picture);

                    // The text colour is set once per inflated cell; it never differs between
                    // rows, so reused cells need not set it again.
                    holder.t.setTextColor(sl.colorCellLabelMain);

                    // assign holder to view
                    v.setTag(holder);
                } else {
                    // reuse holder
                    holder = (eventHolder) v.getTag();
                }

                // load info
                ExhibitorObject object = aboutInfoList.get(position);

                // set abouts name
                holder.t.setText(object.getTitle());

                // center alignment
                if(sl.isUseCenteredInfo()) {
                    // setTextAlignment exists only from API 17 (JELLY_BEAN_MR1), so older devices
                    // get only the gravity.
                    holder.t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        holder.t.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }

                // set logo file path
                // The mini logo wins whenever it is non-empty. "empty.png" is a marker that hides
                // the picture, not a file to load.
                String logoPath                     = !object.getMiniLogo().equals("") ? object.getMiniLogo() : object.getLogo();

                // settings entry gets the default icon
                if(object.getType().equals("SETTINGS")) {
                    // load icon in right color
                    int colorDefaultIcon = sl.colorDefaultIcon;
                    ColorFilter filter = new LightingColorFilter(0, colorDefaultIcon);

                    // Entries of type SETTINGS get the image that ImageHelper returns for empty
                    // paths, at 40 dp and tinted with the default icon colour, instead of their
                    // own logo. Their visibility is still decided below from logoPath.
                    BitmapDrawable d = new BitmapDrawable(getContext().getResources(), ImageHelper.loadImage( "",
                                                                                                              "",
                                                                                                              appState.getDip(40),
                                                                                                              appState.getDip(40),
                                                                                                              appState));
                    d.setColorFilter(filter);
                    holder.imgView.setImageDrawable(d);
                } else if(logoPath.equals("empty.png"))
                    holder.imgView.setVisibility(View.GONE);
                else   // load logo
                    ImageHelper.setImageToView( object.getMiniLogo(), object.getLogo(),
                                                "icon_152.png",
                                                holder.imgView,
                                                appState.getDip(40),
                                                appState.getDip(40),
                                                R.drawable.icon_152,
                                                true,
                                                appState);

                // hide logos?
                if (sl.isHideInfoLogos() || logoPath.equals("empty.png")) {
                    // This step overrides the branches above. It hides the picture when the
                    // settings hide info logos or the logo is the empty.png marker, and otherwise
                    // makes it visible again, which undoes a GONE left on a recycled cell. For
                    // example, mini logo "" and logo "a.png" give logoPath "a.png" and a visible
                    // picture, while mini logo "empty.png" hides it whatever the full logo is.
                    holder.imgView.setVisibility(View.GONE);
                } else
                    holder.imgView.setVisibility(View.VISIBLE);
            } else {
                // Besides t and imgView, the single-column INFO cell fills imgHolder, disclosure,
                // bottomLine and holder, which the margin and visibility steps below rely on;
                // badge stays null.
                LogHelper.debug("", "getView: " + position);
                // use reusable cell if possible
                if (v == null) {
                    // add cell to view
                    v = mInflater.inflate(R.layout.my_event_cell, parent, false);

                    // init holder
                    holder = new eventHolder();
                    holder.t = (TextView) v.findViewById(R.id.text);
                    holder.imgView = (ImageView) v.findViewById(R.id.my_event_cell_picture);
                    holder.imgHolder = (RelativeLayout) v.findViewById(R.id.my_event_cell_picture_holder);
                    holder.disclosure = (ImageView) v.findViewById(R.id.disclosure_arrow);
                    holder.bottomLine = (LinearLayout) v.findViewById(R.id.bottom_line);

                    // A title longer than two lines is cut off with an ellipsis at the end instead
                    // of making the cell taller.
                    holder.t.setEllipsize(TextUtils.TruncateAt.END);
                    holder.t.setMaxLines(2);

                    // Here the arrow keeps the drawable from the layout and is tinted with the
                    // disclosure colour resource. The MY_EVENT branch instead sets its own bitmap
                    // and uses the colour from the settings list.
                    int color = v.getResources().getColor(R.color.disclosure);
                    ColorFilter filter = new LightingColorFilter(0, color);
                    holder.disclosure.getDrawable().setColorFilter(filter);

                    holder.holder = (LinearLayout) v.findViewById(R.id.my_event_cell_holder);

                    LogHelper.debug("", "getView, convertView: " + v.getHeight());

                    // assign holder to view
                    v.setTag(holder);
                } else {
                    // reuse holder
                    holder = (eventHolder) v.getTag();
                }

                // RK design = own background? bottom line?
                if(sl.isUseRKDesign())
                    holder.bottomLine.setVisibility(View.VISIBLE);

                // For the RK design, or when the root project name is ngf, the outer holder loses
                // its margins, the title gets a 15 dp left inset and the row gets a 60 dp minimum
                // height. The layout params are changed in place and then set again, so the new
                // values take effect.
                if(sl.isUseRKDesign() || appState.getRootProjectName().equals("ngf")) {
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)holder.holder.getLayoutParams();
                    rlp.bottomMargin = 0;
                    rlp.leftMargin = 0;
                    rlp.rightMargin = 0;
                    rlp.topMargin = 0;
                    holder.holder.setLayoutParams(rlp);

                    rlp = (RelativeLayout.LayoutParams)holder.t.getLayoutParams();
                    rlp.bottomMargin = appState.getDip(0);
                    rlp.leftMargin = appState.getDip(15);
                    rlp.rightMargin = 0;
                    rlp.topMargin = appState.getDip(0);
                    holder.t.setLayoutParams(rlp);

                    holder.holder.setMinimumHeight(appState.getDip(60));
                }

                // load info
                ExhibitorObject object = aboutInfoList.get(position);

                // set abouts name
                holder.t.setText(object.getTitle());

                // set logo file path
                String logoPath                     = !object.getMiniLogo().equals("") ? object.getMiniLogo() : object.getLogo();

                // Visibility is reset before the branches because a recycled cell may still have
                // its image GONE from an earlier empty.png row.
                holder.imgView.setVisibility(View.VISIBLE);
                // settings entry gets the default icon
                if(object.getType().equals("SETTINGS")) {
                    // load icon in right color
                    int colorDefaultIcon = sl.colorDefaultIcon;
                    ColorFilter filter = new LightingColorFilter(0, colorDefaultIcon);

                    // Settings entries again take the empty-path image from ImageHelper, tinted
                    // with the default icon colour.
                    BitmapDrawable d = new BitmapDrawable(getContext().getResources(),  ImageHelper.loadImage( "",
                                                                                                              "",
                                                                                                              appState.getDip(40),
                                                                                                              appState.getDip(40),
                                                                                                              appState));
                    d.setColorFilter(filter);
                    holder.imgView.setImageDrawable(d);
                } else if(logoPath.equals("empty.png"))
                    holder.imgView.setVisibility(View.GONE);
                else if(logoPath.startsWith("/"))
                    // load logo
                    ImageHelper.setImageToView( object.getMiniLogo(), object.getLogo(),
                                                "icon_152.png",
                                                holder.imgView,
                                                appState.getDip(40),
                                                appState.getDip(40),
                                                R.drawable.icon_152,
                                                true,
                                                appState);
                else if(logoPath.length() == 0)
                    // load default logo
                    ImageHelper.setImageToView( "", "",
                                                "icon_152.png",
                                                holder.imgView,
                                                appState.getDip(40),
                                                appState.getDip(40),
                                                R.drawable.icon_152,
                                                true,
                                                appState);
                else {
                    // This branch handles logo paths that are not absolute, not empty and not the
                    // marker. They are loaded synchronously with icon_152 as the fallback and then
                    // tinted with homeButtonFront. Absolute paths go to setImageToView, and the
                    // empty path is passed there with both paths empty and the same icon_152
                    // fallbacks.
                    Bitmap bm = ImageHelper.loadImage(logoPath,
                                                        "icon_152.png",
                                                        R.drawable.icon_152,
                                                        appState.getDip(40),
                                                        appState.getDip(40),
                                                        appState);
                    holder.imgView.setImageBitmap(bm);
                    // setImageBitmap just above wrapped the bitmap in a new BitmapDrawable, so
                    // this filter affects only this row's image.
                    ColorFilter filter = new LightingColorFilter(0, appState.getResources().getColor(R.color.homeButtonFront));
                    holder.imgView.getDrawable().setColorFilter(filter);
                }
                // hide logos?
                if (sl.isHideInfoLogos()) {
                    // This step hides the surrounding holder rather than the ImageView, so it also
                    // covers the default and settings icons.
                    holder.imgHolder.setVisibility(View.GONE);
                } else
                    holder.imgHolder.setVisibility(View.VISIBLE);
            }
        }
        // tags
        v.setTag(R.string.cancel, position);
        // The position is stored under a resource-id key, which leaves the unkeyed tag holding the
        // eventHolder for reuse. It is also set as the view id, so code that holds the row view
        // can read the position either way.
        v.setId(position);

        return v;
    }

    @Override
    public int getCount() {
        // The cases have no break after the null checks. A MY_EVENT adapter whose myEventList is
        // null falls into the INFO case and reports aboutInfoList's size if that list exists. The
        // count is 0 only when both lists are null or the type is neither case.
        switch(listType) {
            case MY_EVENT:
                if (myEventList != null)
                    return myEventList.size();
            case INFO:
                if (aboutInfoList != null)
                    return aboutInfoList.size();
            default:
                return 0;
        }
    }

    /**
     * The new value changes getItemViewType for every row and, for INFO, the layout that gets
     * inflated. No refresh is requested here, so existing rows keep their old cells until the list
     * asks for views again.
     */
    public void setColumnCount(int columnCount) {
        colCount = columnCount;
    }

    /**************************************************************************************************************************************************************************************************************************************************

     CLASS EventHolder - holds type of current cell

     **************************************************************************************************************************************************************************************************************************************************/
    static class eventHolder {
        /**
         * Which fields are set depends on the cell's layout. t and imgView are always set, and
         * disclosure is set for my_event_cell. badge is set only for MY_EVENT, and holder,
         * bottomLine and imgHolder only for the single-column INFO cell.
         */
        TextView t;
        ImageView imgView;
        ImageView disclosure;
        LinearLayout holder;
        TextView badge;

        LinearLayout bottomLine;
        RelativeLayout imgHolder;
    }

    /*
    * Class DrawableManager is a helper class for lazy loading of images.
    * fetchDrawableOnThread() loads the image in a separate thread to not block the application
    * and sets it to the given view when done.
    */
    public class DrawableManager {
        /**
         * drawableMap is keyed by an exhibitor's logo or mini-logo name, and drawableIntMap by
         * resource id. fetchDrawable reads drawableMap on the worker thread, while
         * fetchDrawableOnThread reads both maps on the caller's thread.
         */
        private final Map<String, Drawable>         drawableMap;
        private final Map<Integer, Drawable>        drawableIntMap;

        public DrawableManager() {
            drawableMap = new HashMap<String, Drawable>();
            drawableIntMap = new HashMap<Integer, Drawable>();
        }

        /**
         * With an exhibitor, this returns the cached drawable for its full logo (when big) or its
         * mini logo. If none is cached, it builds a drawable from the app's exhibitor bitmap,
         * scaled by bitmapWithKeptRatioAndSizeOfScreen. Without an exhibitor, uri goes to
         * getResourceIDFromFile.
         */
        public Drawable fetchDrawable(ExhibitorObject exh, boolean big, String uri) {
            if(exh != null) {
                String logo_id = big ? exh.getLogo(): exh.getMiniLogo();
                if (drawableMap.containsKey(logo_id)) {
                    return drawableMap.get(logo_id);
                }

                return new BitmapDrawable(getContext().getResources(),
                        appState.bitmapWithKeptRatioAndSizeOfScreen(appState.getExhibitorOuterBitmapFromExhibitor(exh, true, appState.getProjectName()), 0.25f, 0.1f));
            }
            else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;

                // check if system-icon when image is empty
                int id = appState.getResourceIDFromFile(uri);

                // if there is no system-icon
                if (id == 0) {
                    // use default
                    id = R.drawable.icon_144;
                }

                // A result of 0 means no resource matched the name, so icon_144 is decoded in its
                // place. The decode uses the purgeable options above, and the result is scaled the
                // same way as in the exhibitor case.
                return new BitmapDrawable(getContext().getResources(),
                        appState.bitmapWithKeptRatioAndSizeOfScreen(BitmapFactory.decodeResource(context.getResources(), id, options), 0.25f, 0.1f));
            }
        }

        /**
         * If a cached drawable exists, it is shown at once. The method then always starts a worker
         * thread that builds the drawable with fetchDrawable, tints it when colorOverlay is set,
         * and hands it back to the calling thread. resourceId is used only for the cache lookup.
         */
        public void fetchDrawableOnThread(final ExhibitorObject exh,
                                          final int resourceId,
                                          final String filename,
                                          final ImageView imageView,
                                          final boolean colorOverlay,
                                          final boolean big) {

            if (exh != null) {
                String logoId = big ? exh.getLogo(): exh.getMiniLogo();
                if (drawableMap.containsKey(logoId))
                    imageView.setImageDrawable(drawableMap.get(logoId));
            }
            else if (drawableIntMap.containsKey(resourceId))
                imageView.setImageDrawable(drawableIntMap.get(resourceId));

            // The no-argument Handler binds to the Looper of the calling thread, so this method
            // must run on a thread that has a Looper, such as the UI thread that calls getView.
            // handleMessage then runs on that thread, where touching the ImageView is allowed.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    // a recycled cell shows only the image of its latest bind
                    if (imageView.getTag() == this)
                        imageView.setImageDrawable((Drawable) message.obj);
                }
            };
            // The ImageView's tag marks the newest request. If the view is bound again before this
            // thread finishes, a newer Handler or a null tag replaces this one, and the old result
            // is dropped.
            imageView.setTag(handler);

            Thread thread = new Thread() {
                @Override
                public void run() {
                    // This runs off the calling thread, so fetchDrawable's decoding and scaling do
                    // not block the list. When colorOverlay is set, the tint is applied before the
                    // drawable is handed over.
                    Drawable drawable = fetchDrawable(exh, big, filename);
                    if(colorOverlay) {
                        int colorDefaultIcon = sl.colorDefaultIcon;
                        drawable.setColorFilter(new LightingColorFilter(0, colorDefaultIcon));
                    }
                    // The drawable travels as the message's obj with what set to 1; handleMessage
                    // reads only obj.
                    Message message = handler.obtainMessage(1, drawable);
                    handler.sendMessage(message);
                }
            };
            thread.start();
        }
    }
}

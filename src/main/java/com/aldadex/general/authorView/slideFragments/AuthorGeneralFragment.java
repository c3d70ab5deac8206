/*
 * Shows the general tab for one author taken from the hosting activity's intent: name, a
 * city/institution line, a photo, HTML info in a WebView, a toggle that adds the author to or
 * removes them from the user's author list, and optionally the schedule entries that name this
 * author. onCreateView reads the author and the shared Global application state, builds the fixed
 * views, and calls fillEvents when the project setting allows. onResume calls fillEvents again, so
 * the entry rows and their favourite stars are rebuilt from Global each time the fragment returns.
 * Each entry row opens the entry or toggles its favourite and then rebuilds the list.
 * ChoiceListAdapter is a separate option-list adapter whose rows are keyed by integer option
 * constants.
 */
package com.aldadex.general.authorView.slideFragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;
import java.util.HashSet;

public class AuthorGeneralFragment extends Fragment {

    private static final String TAG = "AuthorGeneralFragment";
    private Global appState;
    /**
     * Author being shown. It is set in onCreateView and read by isAuthorEqual, fillEvents and the
     * click listeners, so onCreateView must run before any of them.
     */
    private NameObject no;
    private ChoiceListAdapter adapter;
    private TextView starText;
    private ImageView starButton;
    private ImageView toggleArrow;
    private RelativeLayout starLayout;
    private ScrollView scrollview;
    private LinearLayout mEventsLayout;
    /**
     * Entries from the project's scheme list that include this author; replaced with a new list on
     * every fillEvents call.
     */
    private ArrayList<PdfObject> mEventsList;
    /**
     * Category ids the user has selected as filters for the current project. They are loaded once
     * in onCreateView and used only by fillEvents to pick each row's colour.
     */
    private HashSet<Integer> mFiltersSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.slide_author_general, container, false);
        Helper.setBackgroundColorToView(rootView.findViewById(R.id.main_background));

        // Requires the activity's intent to carry a NameObject under the key "no"; the cast and
        // every later getter on it assume it is present.
        no = (NameObject) getActivity().getIntent().getExtras().get("no");
        appState = (Global) getActivity().getApplicationContext();
        mFiltersSelected = appState.getSelectedCategoriesIdNew(appState.getProjectName());
        // Without this the fragment would not receive the home item in onOptionsItemSelected.
        setHasOptionsMenu(true);

        TextView textView = (TextView) rootView.findViewById(R.id.slide_author_general_author_text);
        textView.setText(no.getFirstLastName());

        TextView authorExtraView = (TextView) rootView.findViewById(R.id.slide_author_general_author_extra);
        // Chooses the subtitle: with both values it shows "city, institution", with one it shows
        // only that one, and with neither the view is hidden. The length checks need both getters
        // to return non-null strings.
        if (no.getCity().length() > 0 && no.getInstitution().length() > 0) {
            authorExtraView.setText(no.getCity() + ", " + no.getInstitution());
        } else if (no.getCity().length() > 0) {
            authorExtraView.setText(no.getCity());
        } else if (no.getInstitution().length() > 0) {
            authorExtraView.setText(no.getInstitution());
        } else {
            authorExtraView.setVisibility(View.GONE);
        }
        ImageView authorImage = (ImageView) rootView.findViewById(R.id.slide_author_general_author_image);
        // An empty photo path hides the image; any other path is handed to ImageHelper at a 150dp
        // by 150dp target size.
        if (no.getPhoto().length() == 0) {
            authorImage.setVisibility(View.GONE);
        } else {
            ImageHelper.setImageToViewWithHideIfNotFound(
                    no.getPhoto(),
                    "",
                    authorImage,
                    appState.getDip(150),
                    appState.getDip(150), appState);
        }

        starText = (TextView) rootView.findViewById(R.id.slide_author_add_to_event_text);
        starText.setPaintFlags(starText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        starButton = (ImageView) rootView.findViewById(R.id.slide_author_add_to_event_image);
        starLayout = (RelativeLayout) rootView.findViewById(R.id.slide_author_add_to_event_layout);

        // The initial icon and label come from whether Global already holds this author's id in
        // the author list.
        if (appState.authorIsInAuthorList(no.getId())) {
            // newDrawable builds a separate Drawable from the shared constant state, so this view
            // does not share the Drawable object that Global returns.
            starButton.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
            starText.setText(getString(R.string.remove_from_my_Event).toUpperCase());
        } else {
            starButton.setImageDrawable(appState.getStar().getConstantState().newDrawable());
            starText.setText(getString(R.string.add_to_my_event).toUpperCase());
        }
        starLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Membership is read before the toggle call below, so the opposite state is shown.
                // For example, an author already in the list gets the plain star and the "add"
                // label, and is then removed.
                if (appState.authorIsInAuthorList(no.getId())) {
                    starButton.setImageDrawable(appState.getStar().getConstantState().newDrawable());
                    starText.setText(getString(R.string.add_to_my_event).toUpperCase());
                } else {
                    starButton.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
                    starText.setText(getString(R.string.remove_from_my_Event).toUpperCase());
                }
                appState.addOrDeleteNameObjectToAuthorFavorites(no.getId());
            }

        });

        WebView webview = (WebView) rootView.findViewById(R.id.slide_author_general_web_view);
        LogHelper.debug(TAG, "Einfo:" + no.geteInfo());
        // Non-empty info HTML is wrapped in a zero-margin body and loaded with a null base URL and
        // about:blank as the history URL. Empty info hides the WebView.
        if (no.geteInfo().length() > 0) {
            webview.loadDataWithBaseURL(
                    null,
                    "<body style='margin:0;padding:0;'>" + no.geteInfo() + "</body>",
                    "text/html",
                    "utf-8",
                    "about:blank");
        } else {
            webview.setVisibility(View.GONE);
        }

        LogHelper.debug(TAG, "Events in general tab: " + appState.getSL(appState.getProjectName()).isEventsInGeneral());
        mEventsLayout = (LinearLayout) rootView.findViewById(R.id.slide_author_events_layout);
        // The project setting decides whether the entry list is filled or hidden.
        if (appState.getSL(appState.getProjectName()).isEventsInGeneral()) {
            fillEvents();
        } else {
            mEventsLayout.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // Rebuilds the rows on every resume so that stars and subtitles match Global's current
        // state, for example after the entry screen opened from a row is closed.
        fillEvents();
        super.onResume();
    }

    /**
     * Returns true as soon as any name object of the entry has the same id as the displayed author
     * held in the field no, and false when none does or the list is empty.
     */
    private boolean isAuthorEqual(NameObject mNo, PdfObject pdf) {
        for (NameObject author : pdf.getNameObjects()) {
            if (author.getId() == no.getId()) {
                return true;
            }
        }
        return false;
    }

    private void fillEvents() {
        // View.setAlpha exists only from API 11 (Honeycomb), so the lessThan11 flag guards every
        // setAlpha call below.
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Clearing first keeps repeated calls, from onResume or a star click, from adding
        // duplicate rows.
        mEventsLayout.removeAllViews();
        boolean lessThan11;
        if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB)
            lessThan11 = true;
        else
            lessThan11 = false;
        ArrayList<PdfObject> list = appState.getSchemeList(appState.getProjectName());
        mEventsList = new ArrayList<>();
        // Day labels, indexed by an entry's schemeDetail when the subtitle is built.
        ArrayList<String> days = appState.getDayStringsToSchedule(appState.getProjectName());
        for (PdfObject pdf : list) {
            if (isAuthorEqual(no, pdf)) {
                mEventsList.add(pdf);
            }
        }
        // With no matching entries the layout stays empty, because it was cleared above.
        if (mEventsList.size() > 0) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogHelper.debug(TAG, "Cell on click");
                    // The row stores its entry under the key R.id.program_cell_title, and the
                    // listener reads it back from there.
                    PdfObject pdf = (PdfObject) view.getTag(R.id.program_cell_title);
                    LogHelper.debug(TAG, "onClick, pdf: " + pdf.getTitle()
                            + ", type: " + pdf.getType());
                    // The entry's updated mark is removed from the schedule before its detail
                    // screen opens; the click is then recorded through Global's addEvent.
                    appState.removeUpdatedFromSchedule(pdf.getId());
                    Intent intent = new Intent(getActivity(), AbstractSlideView.class);
                    intent.putExtra("pdf", pdf);
                    startActivity(intent);
                    appState.addEvent(Global.GAClickName.PROGRAM, "cellOnClick", pdf.getTitle());
                }
            };

            View.OnClickListener starClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogHelper.debug(TAG, "Star on click");
                    PdfObject pdf = (PdfObject) view.getTag(R.id.program_cell_title);
                    // The favourite is toggled in Global, and fillEvents then rebuilds every row
                    // so each star icon matches the new state.
                    appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
                    fillEvents();
                }
            };
            LayoutInflater inflaterPdf = getActivity().getLayoutInflater();
            for (int i = 0; i < mEventsList.size(); i++) {
                // Inflated with no parent, so the row has no layout params until addView gives it
                // LinearLayout defaults.
                View row = inflaterPdf.inflate(R.layout.program_cell, null, false);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) row.findViewById(R.id.program_cell_title);
                holder.subTitle = (TextView) row.findViewById(R.id.program_cell_sub_title);
                holder.headerHolder = (RelativeLayout) row.findViewById(R.id.program_cell_header_holder);
                holder.star = (ImageView) row.findViewById(R.id.program_cell_star);
                holder.colorLayout = (RelativeLayout) row.findViewById(R.id.program_cell_category_color);
                row.setTag(holder);

                PdfObject pdfObject = mEventsList.get(i);
                holder.title.setText(pdfObject.getTitle());
                // A negative schemeDetail shows only the time. Otherwise it indexes the day list:
                // schemeDetail 0 gives days.get(0) + " " + time, in upper case. The index must be
                // below days.size().
                if (pdfObject.getSchemeDetail() < 0) {
                    holder.subTitle.setText(pdfObject.getTime());
                } else {
                    holder.subTitle.setText((days.get(pdfObject.getSchemeDetail()) + " " + pdfObject.getTime()).toUpperCase());
                }
                if (appState.pdfIsInFavorites(pdfObject)) {
                    holder.star.setImageDrawable(appState.getStarSelected());
                } else {
                    holder.star.setImageDrawable(appState.getStar());
                }
                // Category colours use Global's getSL() settings. A colour value of 0 is treated
                // as "no colour" in every branch.
                if (appState.getSL().isUseCategoryColors()) {
                    holder.colorLayout.setVisibility(View.VISIBLE);
                    LogHelper.debug(TAG, "isUseCategoryColors: true");
                    // Highlight mode: the colour of the entry's first selected category is drawn
                    // at full alpha. When that is 0, the first category's colour is drawn at alpha
                    // 0.2, so rows outside the filters appear dimmed.
                    if (appState.getSL().isUseFilterAsHighlight()) {
                        int color = appState.getSL().getCategoryColor(
                                pdfObject.getCategoryFirstIdWithSelected(mFiltersSelected));
                        if (color == 0) {
                            color =
                                    appState.getSL().getCategoryColor(pdfObject.getCategoryFirstId());
                            if (color != 0) {
                                holder.colorLayout.setBackgroundColor(color);
                                if (lessThan11 == false) {
                                    holder.colorLayout.setAlpha(0.2f);
                                }
                            } else {
                                // Neither category has a colour, so the background is left as
                                // inflated and only the 0.2 alpha is applied.
                                if (lessThan11 == false) {
                                    holder.colorLayout.setAlpha(0.2f);
                                }
                            }
                        } else {
                            holder.colorLayout.setBackgroundColor(color);
                            if (lessThan11 == false) {
                                holder.colorLayout.setAlpha(1.0f);
                            }
                        }
                    } else {
                        // Plain mode: the first selected category's colour is used, with the first
                        // category as fallback, at alpha 0.8. If both are 0, the background is set
                        // to 0, which is fully transparent ARGB.
                        int color = appState.getSL().getCategoryColor(
                                pdfObject.getCategoryFirstIdWithSelected(mFiltersSelected));
                        if (color == 0) {
                            color =
                                    appState.getSL().getCategoryColor(pdfObject.getCategoryFirstId());
                        }
                        LogHelper.debug(TAG, "Color: " + color);
                        holder.colorLayout.setBackgroundColor(color);
                        if (lessThan11 == false) {
                            holder.colorLayout.setAlpha(0.8f);
                        }
                    }
                } else {
                    holder.colorLayout.setVisibility(View.GONE);
                }
                holder.headerHolder.setVisibility(View.GONE);
                holder.star.setOnClickListener(starClickListener);
                // The star and the row carry the same entry under the same tag key, so both
                // listeners recover it with getTag(R.id.program_cell_title).
                holder.star.setTag(R.id.program_cell_title, pdfObject);
                row.setOnClickListener(clickListener);
                row.setTag(R.id.program_cell_title, pdfObject);
                mEventsLayout.addView(row);
                // Every row except the last gets a 1dp bottom margin as a divider. With three
                // rows, rows 0 and 1 get the margin and row 2 does not.
                if (i != mEventsList.size() - 1) {
                    // Read after addView, because only then does the row have the LinearLayout
                    // params that this cast expects.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) row.getLayoutParams();
                    params.bottomMargin = appState.getDip(1);
                    row.setLayoutParams(params);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the hosting activity and reports the event as handled; every
        // other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            // close this activity as oppose to navigating up
            getActivity().finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter for a list of option rows. The ids list decides which rows exist and in what order,
     * and each row's view id is set to its option constant, so the one shared click listener can
     * tell options apart with view.getId().
     */
    public static class ChoiceListAdapter extends ArrayAdapter<String> {

        private LayoutInflater mInflater;
        private Global appState;
        private ArrayList<Integer> ids;
        private View.OnClickListener listener;
        private NameObject no;
        private Drawable noteIcon;
        private Drawable noteIconSelected;
        private Drawable mapIcon;
        private Drawable moderatorIcon;
        private Drawable shareIcon;

        /**
         * Option constants, used both as entries of ids and as the view ids of the rows.
         */
        public static final int HEADER = 0;
        public static final int ADD_TO_EVENT = 1;

        public static final int EDIT_NOTE = 2;

        public static final int SEE_MAP = 3;

        public static final int ASK_MODERATOR = 4;

        public static final int SHARE = 5;


        public ChoiceListAdapter(Context context, int resource, NameObject noIn, View.OnClickListener listenerIn) {
            super(context, resource);
            no = noIn;
            listener = listenerIn;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            appState = (Global) context.getApplicationContext();
            // The constructor adds only ADD_TO_EVENT, so getCount returns 1 and the list shows
            // just the add/remove row.
            ids = new ArrayList<Integer>();
            ids.add(ADD_TO_EVENT);
            int color = context.getResources().getColor(R.color.starNormal);
            // mutate on a fresh copy lets the colour filter change this drawable without tinting
            // other drawables loaded from the same resource. SRC_ATOP keeps the icon's shape and
            // replaces its colour.
            noteIcon = context.getResources().getDrawable(R.drawable.note_icon).getConstantState().newDrawable().mutate();
            noteIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            int colorSelected = context.getResources().getColor(R.color.starSelected);
            // The same note icon tinted with the selected colour; getView uses it when a note
            // exists for the author.
            noteIconSelected = context.getResources().getDrawable(R.drawable.note_icon).getConstantState().newDrawable().mutate();
            noteIconSelected.setColorFilter(colorSelected, PorterDuff.Mode.SRC_ATOP);
            color = context.getResources().getColor(R.color.starNormal);
            mapIcon = context.getResources().getDrawable(R.drawable.map_icon).getConstantState().newDrawable().mutate();
            mapIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            moderatorIcon = context.getResources().getDrawable(R.drawable.author_icon).getConstantState().newDrawable().mutate();
            moderatorIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            shareIcon = context.getResources().getDrawable(R.drawable.share_icon).getConstantState().newDrawable().mutate();
            shareIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);


        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row;
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // for newly inflated rows.
            if (convertView == null) {
                row = mInflater.inflate(R.layout.slide_option_cell, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) row.findViewById(R.id.slide_option_cell_title);
                holder.subTitle = (TextView) row.findViewById(R.id.slide_option_cell_sub_title);
                holder.image = (ImageView) row.findViewById(R.id.slide_option_cell_image);
                holder.progress = (ProgressBar) row.findViewById(R.id.progressBar);
                row.setTag(holder);
            } else {
                row = convertView;
                holder = (ViewHolder) row.getTag();
            }

            String name = "";
            // An id that matches no case leaves the title empty and keeps whatever image the
            // recycled row already had.
            switch (ids.get(position)) {
                case ADD_TO_EVENT:
                    // Uses the same membership check as the fragment's star, so both show the same
                    // state.
                    if (appState.authorIsInAuthorList(no.getId())) {
                        name = appState.getString(R.string.remove_from_my_Event);
                        holder.image.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
                    } else {
                        holder.image.setImageDrawable(appState.getStar().getConstantState().newDrawable());
                        name = appState.getString(R.string.add_to_my_event);
                    }
                    break;
                case EDIT_NOTE:
                    name = appState.getString(R.string.note_edit);
                    // A non-null note from Global selects the highlighted note icon.
                    Note note = appState.getNoteFromNoteListWithNO(no);
                    LogHelper.debug(TAG, "Note: " + note + ", note!=null: " + (note != null));
                    if (note != null) {
                        holder.image.setImageDrawable(noteIconSelected);
                    } else {
                        holder.image.setImageDrawable(noteIcon);
                    }
                    break;
                case SHARE:
                    name = appState.getString(R.string.share);
                    holder.image.setImageDrawable(shareIcon);
                    break;
                case SEE_MAP:
                    name = appState.getString(R.string.cell_button_see_map);
                    holder.image.setImageDrawable(mapIcon);

                    break;
                case ASK_MODERATOR:
                    name = appState.getString(R.string.ask_moderator);
                    holder.image.setImageDrawable(moderatorIcon);

                    break;
            }


            holder.title.setText(name);
            // Option rows never show a subtitle or a progress bar, so both are hidden on every
            // bind, including on recycled rows.
            holder.subTitle.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            // Setting the view id on each bind keeps a recycled row's id matched to the option it
            // now shows.
            row.setId(ids.get(position));
            row.setOnClickListener(listener);


            return row;
        }

        @Override
        public int getCount() {
            // The row count is the number of option ids, not the size of the ArrayAdapter's own
            // item list.
            return ids.size();
        }

        /**
         * View references cached on each option row through setTag, so recycled rows skip the
         * lookups.
         */
        static class ViewHolder {
            TextView title;
            TextView subTitle;
            ImageView image;
            ProgressBar progress;
        }
    }

    /**
     * View references for one program_cell row in fillEvents. A new holder is made for each row
     * because those rows are inflated fresh on every rebuild and never recycled.
     */
    class ViewHolder {
        TextView title;
        TextView subTitle;
        ImageView star;
        RelativeLayout headerHolder;
        RelativeLayout colorLayout;
    }
}

package com.aldadex.general.abstractView.slideFragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.PdfObject;

/**
 * General page of a slide view. Only its option list adapter is in use: ExhibitorInner lists an
 * exhibitor's contacts with ChoiceListAdapter.
 */
public class GeneralFragment extends Fragment {

    /**
     * One option row per contact of the exhibitor: the short string as title, the long string
     * (the mail address, "tel:" number or web address) below it. Every row has view id CONTACT,
     * carries its LongShortCombo under the tag key R.string.my_event, and is clicked through the
     * given listener.
     */
    public static class ChoiceListAdapter extends ArrayAdapter<LongShortCombo> {

        public static final int CONTACT = 8;

        private LayoutInflater mInflater;
        private int resource;
        private View.OnClickListener listener;

        /**
         * pdf is not read (ExhibitorInner passes null); the rows come from exh.getContactArray().
         */
        public ChoiceListAdapter(Context context, int resource, PdfObject pdf, ExhibitorObject exh, View.OnClickListener listenerIn) {
            super(context, resource, exh.getContactArray());
            this.resource = resource;
            listener = listenerIn;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            ViewHolder holder;
            if (convertView == null) {
                row = mInflater.inflate(resource, parent, false);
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

            LongShortCombo lsc = getItem(position);
            // Without a short string the long one is the title and no subtitle is shown.
            if (lsc.getShortStr().length() > 0) {
                holder.title.setText(lsc.getShortStr());
                holder.subTitle.setText(lsc.getLongStr());
                holder.subTitle.setVisibility(View.VISIBLE);
            } else {
                holder.title.setText(lsc.getLongStr());
                holder.subTitle.setVisibility(View.GONE);
            }
            holder.image.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);

            row.setId(CONTACT);
            row.setTag(R.string.my_event, lsc);
            row.setOnClickListener(listener);

            return row;
        }

        static class ViewHolder {
            TextView title;
            TextView subTitle;
            ImageView image;
            ProgressBar progress;
        }
    }
}

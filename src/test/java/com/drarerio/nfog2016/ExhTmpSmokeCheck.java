package com.drarerio.nfog2016;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.global.Global;
import com.etsy.android.grid.StaggeredGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExhTmpSmokeCheck {

    @Test
    public void run() throws Exception {
        AppHost.startServer();
        Robolectric.buildActivity(ConferenceNFOG2016.class).setup();
        Global g = (Global) RuntimeEnvironment.getApplication();
        Intent sp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("EXH first " + sp);
        AppHost.start(sp);
        AppHost.waitUntil(() -> g.getExhibitorList().size() > 0, 20000);
        AppHost.idle(3000);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        System.out.println("EXH list size " + g.getExhibitorList().size() + " quiz " + g.getExhibitorQuizCompanyIds() + " rooms " + g.getMapRoomIds());

        Intent i = new Intent(RuntimeEnvironment.getApplication(), ExhibitorListView.class);
        i.putExtra("title", "Exhibitors");
        ExhibitorListView lv = Robolectric.buildActivity(ExhibitorListView.class, i).setup().get();
        AppHost.idle(500);
        shot(lv, "target/exh_list.png");
        StaggeredGridView grid = (StaggeredGridView) lv.findViewById(com.aldadex.general.R.id.exhibitor_list_grid_view);
        System.out.println("EXH grid children " + grid.getChildCount() + " adapter " + grid.getAdapter().getCount());
        texts(lv.getWindow().getDecorView());
        for (int k = 0; k < grid.getChildCount(); k++) { View c = grid.getChildAt(k); System.out.println("EXH child " + k + " " + c.getLeft() + "," + c.getTop() + " " + c.getWidth() + "x" + c.getHeight() + " id " + c.getId()); }
        System.out.println("EXH grid " + grid.getWidth() + "x" + grid.getHeight() + " colw " + grid.getColumnWidth());

        lv.onOptionsItemSelected(new RoboMenuItem(com.aldadex.general.R.id.action_list_change));
        AppHost.idle(500);
        shot(lv, "target/exh_list2.png");

        // star the first row
        View first = grid.getChildAt(0);
        View star = first.findViewById(com.aldadex.general.R.id.exhibitor_cell_star);
        star.performClick();
        System.out.println("EXH favs after star " + g.getExhibitorFavoritesList());
        View map = first.findViewById(com.aldadex.general.R.id.exhibitor_cell_map);
        System.out.println("EXH map visible " + (map.getVisibility() == View.VISIBLE));
        first.performClick();
        Activity next = AppHost.next(2000);
        System.out.println("EXH cell opened " + next);
        shot(next, "target/exh_inner.png");
        texts(next.getWindow().getDecorView());
        ListView contacts = (ListView) next.findViewById(com.aldadex.general.R.id.slide_general_options_list);
        System.out.println("EXH contacts " + contacts.getAdapter().getCount() + " h " + contacts.getLayoutParams().height);

        Intent f = new Intent(RuntimeEnvironment.getApplication(), ExhibitorListView.class);
        f.putExtra("title", "Mine");
        f.putExtra("favorites", true);
        ExhibitorListView fv = Robolectric.buildActivity(ExhibitorListView.class, f).setup().get();
        System.out.println("EXH fav list " + ((StaggeredGridView) fv.findViewById(com.aldadex.general.R.id.exhibitor_list_grid_view)).getAdapter().getCount());

        Intent s = new Intent(Intent.ACTION_SEARCH);
        s.setClass(RuntimeEnvironment.getApplication(), ExhibitorListView.class);
        s.putExtra(SearchManager.QUERY, "chart");
        ExhibitorListView sv = Robolectric.buildActivity(ExhibitorListView.class, s).setup().get();
        System.out.println("EXH search " + ((StaggeredGridView) sv.findViewById(com.aldadex.general.R.id.exhibitor_list_grid_view)).getAdapter().getCount());

        Intent fi = new Intent(RuntimeEnvironment.getApplication(), FullScreenImage.class);
        fi.putExtra("image_path", "logo_e1.png");
        FullScreenImage fs = Robolectric.buildActivity(FullScreenImage.class, fi).setup().get();
        ImageView iv = (ImageView) fs.findViewById(com.aldadex.general.R.id.full_screen_image);
        System.out.println("EXH fullscreen drawable " + iv.getDrawable());
        shot(fs, "target/exh_full.png");
    }

    private static void shot(Activity a, String file) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("EXH   " + ((TextView) view).getText());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
    }
}

package com.aldadex.general.peoplescratch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.authorView.AuthorMain;
import com.aldadex.general.authorView.AuthorTableView;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.myEventView.MyEventTableView;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.threads.BackgroundThread;
import com.etsy.android.grid.StaggeredGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PeopleScratchTest {

    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void run() throws Exception {
        Global g = (Global) RuntimeEnvironment.getApplication();
        new BackgroundThread(g, g).run();
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        System.out.println("PEOPLE scheme " + g.getSchemeList(g.getProjectName()).size() + " myevent " + g.getMyEventList().size() + " about " + g.getAboutInfoList().size());

        // My event
        Intent i = new Intent(g, MyEventTableView.class);
        i.putExtra("listType", ListType.MY_EVENT);
        Activity a = Robolectric.buildActivity(MyEventTableView.class, i).setup().get();
        StaggeredGridView grid = (StaggeredGridView) a.findViewById(R.id.my_event_grid_view);
        System.out.println("PEOPLE my event children " + grid.getChildCount());
        for (int c = 0; c < grid.getChildCount(); c++) {
            View v = grid.getChildAt(c);
            System.out.println("PEOPLE row id " + v.getId() + " text " + ((android.widget.TextView) v.findViewById(R.id.text)).getText());
            v.performClick();
            Intent n = next();
            System.out.println("PEOPLE  -> " + (n == null ? null : n.getComponent().getShortClassName() + " " + n.getExtras()));
        }

        // Info
        i = new Intent(g, MyEventTableView.class);
        i.putExtra("listType", ListType.INFO);
        a = Robolectric.buildActivity(MyEventTableView.class, i).setup().get();
        grid = (StaggeredGridView) a.findViewById(R.id.my_event_grid_view);
        System.out.println("PEOPLE info children " + grid.getChildCount());
        if (grid.getChildCount() > 0) {
            grid.getChildAt(0).performClick();
            Intent n = next();
            System.out.println("PEOPLE  -> " + (n == null ? null : n.getComponent().getShortClassName() + " " + n.getExtras()));
        }

        // Authors
        i = new Intent(g, AuthorTableView.class);
        i.putExtra("listType", ListType.AUTHORS);
        i.putExtra("title", "Authors");
        ActivityController<AuthorTableView> ac = Robolectric.buildActivity(AuthorTableView.class, i).setup();
        a = ac.get();
        grid = (StaggeredGridView) a.findViewById(R.id.author_list_grid_view);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PEOPLE authors count " + grid.getAdapter().getCount() + " children " + grid.getChildCount());
        Button sort = (Button) a.findViewById(R.id.authors_list_sort_button);
        System.out.println("PEOPLE sort label " + sort.getText() + " first " + ((android.widget.TextView) grid.getChildAt(0).findViewById(R.id.title)).getText());
        sort.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PEOPLE sort label " + sort.getText() + " first " + ((android.widget.TextView) grid.getChildAt(0).findViewById(R.id.title)).getText());
        grid.getChildAt(0).performClick();
        Intent n = next();
        System.out.println("PEOPLE  -> " + n.getComponent().getShortClassName() + " " + n.getExtras().get("no"));
        android.os.Bundle out = new android.os.Bundle();
        ac.saveInstanceState(out);
        System.out.println("PEOPLE cols saved " + out.getInt("cols", -5));

        // Slide view
        AuthorSlideView s = Robolectric.buildActivity(AuthorSlideView.class, n).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PEOPLE tabs " + s.getSupportActionBar().getTabCount());
        for (int t = 0; t < s.getSupportActionBar().getTabCount(); t++)
            System.out.println("PEOPLE tab " + ((android.widget.TextView) s.getSupportActionBar().getTabAt(t).getCustomView().findViewById(R.id.actionbar_tab_title)).getText());
        ((android.support.v4.view.ViewPager) s.findViewById(R.id.pager)).setCurrentItem(s.getSupportActionBar().getTabCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        EditText note = (EditText) s.findViewById(R.id.author_note_edit);
        note.setText("Hello note");
        Robolectric.buildActivity(AuthorSlideView.class, n); // noop
        s.onPause();
        System.out.println("PEOPLE note stored " + g.getNoteFromNoteListWithNO((com.aldadex.general.objects.NameObject) n.getExtras().get("no")).getText() + " list " + g.getNoteList().size());

        // AuthorMain
        PdfObject pdf = null;
        for (PdfObject p : g.getSchemeList(g.getProjectName())) if (p.getNameObjects().size() > 0) { pdf = p; break; }
        i = new Intent(g, AuthorMain.class);
        i.putExtra("pdf", pdf);
        a = Robolectric.buildActivity(AuthorMain.class, i).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.author_main_list);
        System.out.println("PEOPLE authormain " + lv.getAdapter().getCount() + " children " + lv.getChildCount());
        if (lv.getChildCount() > 0) { lv.getChildAt(0).performClick(); n = next(); System.out.println("PEOPLE  -> " + n.getComponent().getShortClassName()); }
    }
}

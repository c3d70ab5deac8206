package com.drarerio.nfog2016;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.notifyer.Notifyer;
import com.aldadex.general.threads.DownloadJob;
import com.google.android.gcm.GCMRegistrar;
import com.google.common.hash.Hashing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushAndServerTest {

    private static final String PROJECT = "nfog2016";
    private static final File SERVED = new File(AppHost.SERVER_DATA, PROJECT + "/exhibitors.plist");

    private Global global;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        global = (Global) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        SERVED.delete();
    }

    @Test
    public void launchRegistersThePushIdAndUnregisteringRemovesIt() {
        AppHost.launch();
        assertEquals(1, AppHost.runServices());
        String id = global.getSharedPreferencesRoot().getString("push_id", "");
        assertFalse(id.isEmpty());
        assertEquals(Collections.singleton(id), StubServer.getPushIds(PROJECT));

        GCMRegistrar.unregister(global);
        AppHost.runServices();
        assertTrue(StubServer.getPushIds(PROJECT).isEmpty());
    }

    @Test
    public void eachPushNotificationOpensHomeWithItsOwnMessage() throws Exception {
        AppHost.launch();
        push("Elsewhere", "Not for this app", "another_project");
        assertTrue(notifications().isEmpty());

        Map<String, String> sent = new HashMap<>();
        sent.put("Room change", "Keynote moves to hall B");
        sent.put("Lunch", "Lunch is served & free");
        for (Map.Entry<String, String> e : sent.entrySet()) {
            push(e.getKey(), e.getValue(), PROJECT);
            AppHost.idle(5);
        }
        List<Notification> posted = notifications();
        assertEquals(2, posted.size());
        for (Notification n : posted) {
            String title = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
            assertEquals(sent.get(title), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            int before = ShadowDialog.getShownDialogs().size();
            n.contentIntent.send();
            AppHost.follow(ConferenceHomeActivity.class, 10000);
            List<String> shown = new ArrayList<>();
            for (Dialog d : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
                if (d instanceof AlertDialog) shown.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
            }
            assertTrue(shown.contains(sent.get(title)));
        }
    }

    @Test
    public void chatNotificationShowsItsMessageAndOpensTheApp() throws Exception {
        AppHost.launch();
        Notifyer.showChatNotification("Anna", "See you at stand 4", global);
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Anna", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("See you at stand 4", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(manager().getNotificationChannel(n.getChannelId()));
        n.contentIntent.send();
        AppHost.follow(ConferenceHomeActivity.class, 10000);
    }

    @Test
    public void newerDataFileIsDownloadedParsedAndShownButNotFetchedTwice() throws Exception {
        serve(new String(Files.readAllBytes(new File("src/main/res/raw/exhibitors.plist").toPath()), UTF_8)
                .replaceFirst("<array>", "<array><dict><key>id</key><string>e99</string><key>title</key>"
                        + "<string>Aardvark Audio</string><key>type</key><string>EXHIBITOR</string></dict>"));
        Activity home = AppHost.launch();
        AppHost.waitUntil(() -> titles(global.getExhibitorList()).contains("Aardvark Audio"), 20000);

        tile(home.getWindow().getDecorView(), home.getString(R.string.exhibitor_home_text)).performClick();
        ExhibitorListView list = AppHost.follow(ExhibitorListView.class, 10000);
        Adapter adapter = ((android.widget.AdapterView<?>) list.findViewById(R.id.exhibitor_list_grid_view)).getAdapter();
        List<ExhibitorObject> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ExhibitorObject) shown.add((ExhibitorObject) adapter.getItem(i));
        }
        assertTrue(titles(shown).contains("Aardvark Audio"));

        Instrumentation host = new Instrumentation();
        host.callActivityOnPause(home);
        global.setLatestPause(0);
        host.callActivityOnResume(home);
        AppHost.next(1000);
        AppHost.waitUntil(() -> fetched("downloadable_files.plist") == 2, 20000);
        AppHost.idle(1500);
        assertEquals(1, fetched("exhibitors.plist"));
    }

    @Test
    public void failedDownloadsAreReportedAndLeaveNoFile() throws Exception {
        serve("<plist><array/></plist>");
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        global.addDownloadJob("/exhibitors.plist", PROJECT, false, "00", listener(events));
        AppHost.waitUntil(() -> "failed".equals(events.peek()), 20000);
        assertFalse(global.getFile("exhibitors.plist", PROJECT).exists());
        assertFalse(global.getFile("exhibitors.plist_temp", PROJECT).exists());

        events.clear();
        global.addDownloadJob("/missing.plist", PROJECT, false, null, listener(events));
        AppHost.waitUntil(() -> "failed".equals(events.peek()), 20000);
        assertFalse(global.getFile("missing.plist", PROJECT).exists());
    }

    @Test
    public void downloadWithoutALengthIsKeptWhenItsHashMatches() throws Exception {
        byte[] body = Files.readAllBytes(new File("src/main/res/raw/exhibitors.plist").toPath());
        StubServer.stop();
        com.sun.net.httpserver.HttpServer chunked = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 80), 0);
        chunked.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0); // no Content-Length: chunked
            ex.getResponseBody().write(body);
            ex.close();
        });
        chunked.start();
        try {
            BlockingQueue<String> events = new LinkedBlockingQueue<>();
            global.addDownloadJob("/exhibitors.plist", PROJECT, true, Hashing.sha256().hashBytes(body).toString(), listener(events));
            AppHost.waitUntil(() -> events.peek() != null, 20000);
            assertEquals("downloaded", events.peek());
            assertEquals(body.length, global.getFile("exhibitors.plist", PROJECT).length());
        } finally {
            chunked.stop(0);
        }
    }

    @Test
    public void chosenCategoriesAreSentWithThePushIdOnTheNextRefresh() {
        Activity home = AppHost.launch();
        AppHost.runServices();
        String id = global.getSharedPreferencesRoot().getString("push_id", "");
        int chosen = global.getSL(PROJECT).getCategories().get(1).getId();
        global.setSelectedCategoriesId(new HashSet<>(Collections.singleton(chosen)));

        Instrumentation host = new Instrumentation();
        host.callActivityOnPause(home);
        global.setLatestPause(0);
        host.callActivityOnResume(home);
        AppHost.next(1000);
        AppHost.waitUntil(() -> StubServer.getCategories(PROJECT, id) != null, 20000);
        assertEquals("[\"" + chosen + "\"]", StubServer.getCategories(PROJECT, id));
    }

    private void push(String title, String message, String project) throws Exception {
        global.startService(new Intent(global, GCMIntentService.class)
                .putExtra("title", URLEncoder.encode(title, "UTF-8"))
                .putExtra("message", URLEncoder.encode(message, "UTF-8"))
                .putExtra("project", project));
        AppHost.runServices();
    }

    private NotificationManager manager() {
        return (NotificationManager) global.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Notification> notifications() {
        return shadowOf(manager()).getAllNotifications();
    }

    private static String serve(String text) throws Exception {
        SERVED.getParentFile().mkdirs();
        Files.write(SERVED.toPath(), text.getBytes(UTF_8));
        return Hashing.sha256().hashBytes(text.getBytes(UTF_8)).toString();
    }

    private static long fetched(String file) {
        return StubServer.getRequests().stream().filter(r -> r.endsWith("/servers/" + PROJECT + "/" + file)).count();
    }

    private static DownloadJob.OnDownloadListener listener(BlockingQueue<String> events) {
        return new DownloadJob.OnDownloadListener() {
            public void onAlreadyLatestVersion() {
                events.add("latest");
            }

            public void onDownloadFailed() {
                events.add("failed");
            }

            public void onDownloaded() {
                events.add("downloaded");
            }
        };
    }

    private static List<String> titles(List<ExhibitorObject> exhibitors) {
        List<String> titles = new ArrayList<>();
        for (ExhibitorObject e : exhibitors) titles.add(e.getTitle());
        return titles;
    }

    private static View tile(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View v = view;
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            return v;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tile(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

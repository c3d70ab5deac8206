/*
 * Robolectric tests of the data layer for one conference project: what a first start stores, plist
 * parsing, SHA-256 checked downloads, and favourites and notes kept across a restart. Each test
 * first starts the local stub server through AppHost and uses the Robolectric application as
 * Global; tests that need the app running launch it and then wait for the background loading. The
 * served exhibitors file is written by serve and deleted after every test, and the helpers at the
 * end write project files, build small plists and record download events.
 */
package com.aldadex.general;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.general.threads.DownloadJob;
import com.drarerio.nfog2016.AppHost;
import com.google.common.hash.Hashing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import stub.server.StubServer;

/**
 * Conscrypt is left out, so HTTPS calls to the stub server use the JVM's own security provider.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DataCoreTest {

    private static final String PROJECT = "nfog2016";
    /**
     * File the stub server hands out for the project's exhibitors download; tearDown removes it so
     * later tests do not see data served here.
     */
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
    public void firstStartCreatesTheStoresParsesTheSampleAndUnpacksTheZips() {
        AppHost.launch();
        File dir = new File(global.getStoragePath());
        // Parsing and unzipping run in the background, so the test waits until every list is
        // filled and one file from each of the three zips is present.
        AppHost.waitUntil(() -> !global.isNameObjectsListNull() && !global.isSchemeListNull()
                && !global.isExhibitorListNull() && !global.isAboutListNull() && !global.isMyEventListNull()
                && !global.isMapListNull() && !global.isMapRoomListNull()
                && new File(dir, "figure_102.png").exists() && new File(dir, "author_2.png").exists()
                && new File(dir, "logo_e3.png").exists(), 20000);
        // Stores and the three zip archives that a first start leaves in storage; each assertion
        // message names the file checked.
        for (String store : new String[]{"favorites.txt", "authorFavorites.txt", "exhibitorsFavorites.txt",
                "exhibitorsWithLogo.txt", "notes.txt", "attenderFavorites.txt", "downloadedProjects.txt",
                "notUploadedUnconferenceMap.txt", "abstracts.zip", "images.zip", "exhibitor_logos.zip"}) {
            assertTrue(store, new File(dir, store).exists());
        }
        assertEquals(4, global.getSL(PROJECT).getCategories().size());

        List<String> sessions = new ArrayList<>();
        for (PdfObject pdf : global.getSchemeList(PROJECT)) sessions.add(pdf.getTitle());
        assertTrue(sessions.contains("Opening and keynote: Open data in the Nordic region"));
        assertEquals("Tuesday 24 May", global.getDayStringsToSchedule(PROJECT).get(0));
        assertEquals("Berg", global.getNameObjectsMap().get(1).getLastName());
        assertEquals(List.of("Datahub Nordic", "Chartworks", "Secure Records"),
                titles(global.getExhibitorList()).subList(0, 3));
        assertEquals("About NFOG 2016", global.getAboutInfoList().get(0).getTitle());
        assertEquals("myschedule", global.getMyEventList().get(0).getController());
        MapObject venue = global.getMapList().get(0);
        assertEquals("map_venue.png", venue.getImage());
        // The room hall_a must lead back to the very same venue map object.
        assertEquals(venue, global.getMapObjectFromMapRoomObject(global.getMapRoomObjectFromId("hall_a", PROJECT),
                PROJECT));
        assertFalse(global.getHomeConfig(PROJECT).getButtons().isEmpty());
    }

    /**
     * A first download with the right hash stores the file; a second one whose content no longer
     * matches that hash must report failure, leave the stored file unchanged and leave no _temp
     * file behind.
     */
    @Test
    public void aDownloadWithAWrongSha256KeepsTheStoredFile() throws Exception {
        AppHost.launch();
        String url = "https://www.appserver.example/servers/" + PROJECT + "/exhibitors.plist";
        String first = new String(Files.readAllBytes(new File("src/main/res/raw/exhibitors.plist").toPath()), UTF_8);
        // The raw exhibitors file is served with an older modification time, and its SHA-256 is
        // kept as the expected hash for both downloads.
        String firstSha = serve(first, 1_400_000_000_000L);
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        global.addDownloadJob(url, PROJECT, false, firstSha, listener(events));
        // peek looks at the first event without taking it; the queue is cleared before the second
        // download so the wait sees only that download's event.
        AppHost.waitUntil(() -> "downloaded".equals(events.peek()), 20000);
        File stored = global.getFile("exhibitors.plist", PROJECT);
        assertEquals(first, new String(Files.readAllBytes(stored.toPath()), UTF_8));

        events.clear();
        // Altered content with a newer modification time, still checked against the first hash.
        serve(first.replace("Chartworks", "Tampered"), 1_500_000_000_000L);
        global.addDownloadJob(url, PROJECT, false, firstSha, listener(events));
        AppHost.waitUntil(() -> "failed".equals(events.peek()), 20000);
        assertEquals(first, new String(Files.readAllBytes(stored.toPath()), UTF_8));
        assertFalse(global.getFile("exhibitors.plist_temp", PROJECT).exists());
    }

    /**
     * Each of the three names holds a plist whose root is an empty dict instead of a list. Only
     * the name for this platform and this build's version code leads to a download of that same
     * name from the project's server folder; the iOS name and the next version's name cause no
     * request. A valid exhibitors file under another project must not fill this project's
     * exhibitor list.
     */
    @Test
    public void parseFileSkipsOtherPlatformsAndForeignProjectsAndRefetchesABrokenFileByItsName() throws Exception {
        int version = global.getVersionCode();
        String own = "exhibitors_android_v" + version + ".plist";
        String other = "exhibitors_android_v" + (version + 1) + ".plist";
        for (String name : new String[]{"exhibitors_iOS_v" + version + ".plist", other, own}) {
            store(name, PROJECT, "<plist><dict/></plist>");
            PlistHelper.parseFile(name, name, PROJECT, global);
        }
        store("exhibitors.plist", "another2016", plist("Elsewhere Ltd"));
        PlistHelper.parseFile("exhibitors.plist", "exhibitors.plist", "another2016", global);

        String refetch = "GET www.appserver.example /servers/" + PROJECT + "/" + own;
        AppHost.waitUntil(() -> StubServer.getRequests().contains(refetch), 20000);
        // Gives any further request time to arrive, so the check below proves the refetch was the
        // only one.
        AppHost.idle(1500);
        // Only requests to the servers folder are compared; other stub server traffic is ignored.
        assertEquals(List.of(refetch), StubServer.getRequests().stream().filter(r -> r.contains("/servers/"))
                .collect(Collectors.toList()));
        assertTrue(global.isExhibitorListNull());
    }

    /**
     * Without a stored file the about and push parsers read the raw resources; once store writes
     * files under the same names, the stored copies are read instead. A missing file gives an
     * empty list from parseAboutList but null from the other three parsers.
     */
    @Test
    public void listParsersReadStorageOrRawAndAnswerMissingFiles() throws Exception {
        assertEquals("About NFOG 2016",
                PlistHelper.parseAboutList("info/about.plist", PROJECT, global).get(0).getTitle());
        assertEquals("Room change", PlistHelper.parsePushList("push_list.plist", PROJECT, global).get(0).getTitle());
        for (String name : new String[]{"about.plist", "push_list.plist", "self_test.plist", "diagnose.plist"}) {
            store(name, PROJECT, plist("Stored"));
        }
        assertEquals("Stored", PlistHelper.parseAboutList("about.plist", PROJECT, global).get(0).getTitle());
        assertEquals("Stored", PlistHelper.parsePushList("push_list.plist", PROJECT, global).get(0).getTitle());
        assertEquals("Stored", PlistHelper.parseSelfTestList("self_test.plist", PROJECT, global).get(0).getQuestion());
        assertEquals("Stored", PlistHelper.parseDiagnoseList("diagnose.plist", PROJECT, global).get(0).getTitle());

        assertTrue(PlistHelper.parseAboutList("info/none.plist", PROJECT, global).isEmpty());
        assertNull(PlistHelper.parsePushList("none.plist", PROJECT, global));
        assertNull(PlistHelper.parseSelfTestList("none.plist", PROJECT, global));
        assertNull(PlistHelper.parseDiagnoseList("none.plist", PROJECT, global));
    }

    /**
     * Favourites of all three kinds and a note are saved, then a second Global on the same base
     * context must find them through checkFavoriteFilesAndNotes, so they can only come from the
     * stored files.
     */
    @Test
    public void favouritesAndNotesSurviveARestart() {
        AppHost.launch();
        AppHost.waitUntil(() -> !global.isExhibitorListNull() && !global.isNameObjectsListNull(), 20000);
        PdfObject session = global.getSchemeList(PROJECT).get(0);
        ExhibitorObject exhibitor = global.getExhibitorList().get(1);
        NameObject person = global.getNameObjectsMap().get(2);
        global.addOrDeletePdfToFavorites(session, PROJECT);
        global.addOrDeleteExhibitorToExhibitorFavorites(exhibitor);
        global.addOrDeleteNameObjectToAuthorFavorites(person.getId());
        global.saveNote(person, "Ask about the survey");

        Global restarted = new Global();
        // attachBaseContext is protected, hence the reflective call.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
                ClassParameter.from(Context.class, global.getBaseContext()));
        BackgroundThread.checkFavoriteFilesAndNotes(restarted);
        assertTrue(restarted.pdfIsInFavorites(session));
        assertTrue(restarted.exhibitorIsInFavorites(exhibitor));
        assertTrue(restarted.authorIsInAuthorList(person.getId()));
        assertEquals("Ask about the survey", restarted.getNoteFromNoteListWithNO(person).getText());
        // One session was favourited, so exactly one entry must come back.
        assertEquals(1, restarted.getFavoritesList().size());
    }

    /**
     * Writes text at the path Global uses for that project's file, creating its folders first.
     */
    private void store(String name, String project, String text) throws Exception {
        File file = global.getFile(name, project);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(UTF_8));
    }

    /**
     * One-entry plist array whose title and question both carry the given text, so a parser
     * reading either key returns it; the id key holds 7.
     */
    private static String plist(String title) {
        return "<plist><array><dict><key>id</key><integer>7</integer><key>title</key><string>" + title
                + "</string><key>question</key><string>" + title + "</string></dict></array></plist>";
    }

    /**
     * Writes the served file with a modification time in milliseconds since the epoch and returns
     * the hex SHA-256 of the text as UTF-8, the hash a download job is given to check against.
     */
    private static String serve(String text, long modified) throws Exception {
        SERVED.getParentFile().mkdirs();
        Files.write(SERVED.toPath(), text.getBytes(UTF_8));
        SERVED.setLastModified(modified);
        return Hashing.sha256().hashString(text, UTF_8).toString();
    }

    /**
     * Records each callback as a word in the queue in arrival order: latest, failed or downloaded.
     */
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

    /**
     * Exhibitor titles in list order.
     */
    private static List<String> titles(List<ExhibitorObject> exhibitors) {
        List<String> titles = new ArrayList<>();
        for (ExhibitorObject e : exhibitors) titles.add(e.getTitle());
        return titles;
    }
}

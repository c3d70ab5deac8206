/*
 * Robolectric tests that drive the exhibitor badge-scanning flow from the home view tagged "Scan
 * badges": logging in, entering badge codes, editing a scanned person, and handing that person to
 * the contacts, mail and dialer apps. Each test starts the stub server and launches the home
 * activity, then walks screens with AppHost.follow. It polls with AppHost.waitUntil because server
 * calls and list updates finish asynchronously. Results are checked on screen, in the
 * application's stored attender list and in what StubServer recorded for project nfog2016 and user
 * booth12. The helpers chain so that scanScreen logs in through openScanner and login before any
 * scanning starts.
 */
package com.aldadex.general.exhibitorScan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.threads.BackgroundThread;
import com.drarerio.nfog2016.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Map;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ExhibitorScanTest {

    /**
     * Key of the scanned-person list, used both with Global.getAttendersList and as the map key
     * inside the serialized file read by readStoredFile.
     */
    private static final String LIST = "exhibitor_scans";

    private Global app;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        // Clears the exhibitor user held in Global so that a user left by an earlier test does not
        // carry over into this one.
        Global.setLoggedInExhibitorUser(null);
        AppHost.startServer();
        home = AppHost.launch();
        app = (Global) RuntimeEnvironment.getApplication();
    }

    @Test
    public void loginOpensScanScreenAndIsRemembered() {
        login(openScanner(), "booth12", "scan2016");
        AppHost.follow(ExhibitorScanScanView.class, 10000);
        // The remembered user is stored as a string under ACTIVE_EXHIBITOR_USER, and only the
        // presence of the username in it is checked.
        assertTrue(app.getSharedPreferences().getString("ACTIVE_EXHIBITOR_USER", "").contains("booth12"));

        // Dropping the in-memory user and tapping the tile again must still reach the scan screen,
        // with the user restored from preferences. The count of exactly one request to
        // ExhibitorUserServlet shows that the second entry did not log in against the server
        // again.
        Global.setLoggedInExhibitorUser(null);
        home.getWindow().getDecorView().findViewWithTag("Scan badges").performClick();
        AppHost.follow(ExhibitorScanScanView.class, 5000);
        assertEquals(1, StubServer.getRequests().stream().filter(r -> r.endsWith("ExhibitorUserServlet")).count());
    }

    @Test
    public void loginFailuresShowMessages() {
        ExhibitorScanLoginActivity login = openScanner();
        login(login, "booth12", "wrong");
        waitForToast(app.getString(R.string.wrong_credentials));

        // With the server stopped, even correct credentials cannot be checked, which must produce
        // the separate could_not_login message instead of wrong_credentials.
        StubServer.stop();
        login(login, "booth12", "scan2016");
        waitForToast(app.getString(R.string.could_not_login));
        // No further activity may start within 500 ms, and nothing may be remembered, so a failed
        // login leaves the user on the login screen.
        assertNull(AppHost.next(500));
        assertEquals("", app.getSharedPreferences().getString("ACTIVE_EXHIBITOR_USER", ""));
    }

    @Test
    public void scanAddsPersonsFromServerAndRejectsUnknownCode() {
        ExhibitorScanScanView scan = scanScreen();
        // Captured before scanning, so the stored scan date can be checked to be no earlier than
        // this test's own scan.
        long before = System.currentTimeMillis();
        // The counts passed to scan are total list sizes, not increments: 1 after the first code
        // and 2 after the second.
        scan(scan, "1001", 1);
        scan(scan, "1002", 2);
        ArrayList<NameObject> stored = app.getAttendersList(LIST, app.getProjectName());
        assertEquals("Anna Berg", stored.get(0).getFirstLastName());
        assertEquals("jonas.nieminen@clinic.example", stored.get(1).getEmail());
        assertEquals("Helsinki Women's Clinic", stored.get(1).getCompany());
        assertTrue(stored.get(1).getScanDate().getMillis() >= before);
        // The upload to the server finishes separately from the list update, so it is polled until
        // both persons are recorded.
        AppHost.waitUntil(() -> StubServer.getScannedPersons("nfog2016", "booth12").size() == 2, 5000);

        // An unknown code must show a toast naming that code and add nothing, leaving both the
        // on-screen count and the stored count at 2.
        typeCode(scan, "9999");
        waitForToast(app.getString(R.string.scan_unknown_code, "9999"));
        assertEquals(2, list(scan).getAdapter().getCount());
        assertEquals(2, app.getAttendersList(LIST, app.getProjectName()).size());
    }

    @Test
    public void editSavesKeepsSendsAndShowsNote() throws Exception {
        ExhibitorScanScanView scan = scanScreen();
        scan(scan, "1001", 1);
        ExhibitorScanEditPerson edit = openPerson(scan);
        setText(edit, R.id.exhibitor_scan_mail, "anna@new.example");
        setText(edit, R.id.exhibitor_scan_phone, "+46 70 111");
        setText(edit, R.id.exhibitor_scan_city, "Uppsala");
        setText(edit, R.id.exhibitor_scan_company, "Akademiska");
        setText(edit, R.id.exhibitor_scan_institution, "Neonatal");
        setText(edit, R.id.exhibitor_scan_note, "Wants a demo");
        edit.findViewById(R.id.exhibitor_scan_save_button).performClick();
        // Saving sends the edited person to the server asynchronously. The wait is keyed on person
        // id 501, which the stub records for code 1001, and on the new address appearing in its
        // payload.
        AppHost.waitUntil(() -> StubServer.getScannedPersons("nfog2016", "booth12").getOrDefault(501, "")
                .contains("anna@new.example"), 5000);
        String sent = StubServer.getScannedPersons("nfog2016", "booth12").get(501);
        assertTrue(sent.contains("Uppsala") && sent.contains("Wants a demo") && sent.contains("Neonatal"));

        // Reads the serialized file directly, so the check covers what was written to disk and not
        // only what Global holds in memory.
        NameObject kept = readStoredFile().get(0);
        assertEquals("anna@new.example", kept.getEmail());
        assertEquals("+46 70 111", kept.getPhone());
        assertEquals("Akademiska", kept.getCompany());
        assertEquals("Wants a demo", kept.getNote());
        // The server payload must carry the same scan_date millis as the stored person, so the
        // server and the device agree on the scan time.
        assertTrue(sent.contains("\"scan_date\":" + kept.getScanDate().getMillis()));

        // Re-entering from the home tile and opening the same person must show the saved note and
        // city, which shows that the edit screen reloads stored values.
        home.getWindow().getDecorView().findViewWithTag("Scan badges").performClick();
        edit = openPerson(AppHost.follow(ExhibitorScanScanView.class, 5000));
        assertEquals("Wants a demo", ((EditText) edit.findViewById(R.id.exhibitor_scan_note)).getText().toString());
        assertEquals("Uppsala", ((EditText) edit.findViewById(R.id.exhibitor_scan_city)).getText().toString());
        // Saving again without changes must keep the note rather than clear it.
        edit.findViewById(R.id.exhibitor_scan_save_button).performClick();
        assertEquals("Wants a demo", app.getAttendersList(LIST, app.getProjectName()).get(0).getNote());
    }

    @Test
    public void personsSavedWithoutServerAreSentByNextBackgroundRun() throws Exception {
        ExhibitorScanScanView scan = scanScreen();
        scan(scan, "1001", 1);
        ExhibitorScanEditPerson edit = openPerson(scan);
        // The server is stopped only after the edit screen opens, so the scan itself reached the
        // server and only the save fails.
        StubServer.stop();
        setText(edit, R.id.exhibitor_scan_mail, "offline@new.example");
        edit.findViewById(R.id.exhibitor_scan_save_button).performClick();
        // A fixed idle is used instead of a wait, because the expected outcome is that nothing
        // changes: the modification must stay marked as unsynced.
        AppHost.idle(2500);
        assertFalse(app.getAttendersList(LIST, app.getProjectName()).get(0).isModificationSyncedToServer());

        AppHost.startServer();
        // A fresh BackgroundThread must pick up the unsynced modification and send it now that the
        // server is back.
        new BackgroundThread(app, app).start();
        AppHost.waitUntil(() -> StubServer.getScannedPersons("nfog2016", "booth12").getOrDefault(501, "")
                .contains("offline@new.example"), 10000);
        // Both the in-memory modification flag and the synced flag in the file on disk must end up
        // set.
        AppHost.waitUntil(() -> app.getAttendersList(LIST, app.getProjectName()).get(0).isModificationSyncedToServer(), 5000);
        assertTrue(readStoredFile().get(0).isSyncedToServer());
    }

    @Test
    public void menuHandsPersonToContactsMailAndDialer() {
        ExhibitorScanScanView scan = scanScreen();
        scan(scan, "1001", 1);
        ExhibitorScanEditPerson edit = openPerson(scan);
        // The person from code 1001 has a phone number, so the call item is visible, and the dial
        // intent checked below relies on that same number.
        assertTrue(shadowOf(edit).getOptionsMenu().findItem(R.id.action_call).isVisible());

        assertTrue(shadowOf(edit).clickMenuItem(R.id.action_add_contact));
        Intent contact = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("Anna Berg", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+46 8 123 45 67", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("anna.berg@hospital.example", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        assertTrue(shadowOf(edit).clickMenuItem(R.id.action_mail));
        // Mail goes through a chooser, so the actual SENDTO intent is read from the chooser's
        // EXTRA_INTENT. The scheme-specific part of its mailto URI is the bare address.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("anna.berg@hospital.example", mail.getData().getSchemeSpecificPart());

        assertTrue(shadowOf(edit).clickMenuItem(R.id.action_call));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("+46 8 123 45 67", call.getData().getSchemeSpecificPart());
    }

    /**
     * Returns the login activity, so it only works while no exhibitor user is remembered;
     * otherwise the tile leads straight to the scan screen.
     */
    private ExhibitorScanLoginActivity openScanner() {
        home.getWindow().getDecorView().findViewWithTag("Scan badges").performClick();
        return AppHost.follow(ExhibitorScanLoginActivity.class, 5000);
    }

    private static void login(Activity login, String user, String password) {
        setText(login, R.id.login_username, user);
        setText(login, R.id.login_password, password);
        login.findViewById(R.id.login_login_layout).performClick();
    }

    private ExhibitorScanScanView scanScreen() {
        login(openScanner(), "booth12", "scan2016");
        // This step gets a longer timeout than other follows because reaching the scan screen
        // first needs the login round trip to the server.
        return AppHost.follow(ExhibitorScanScanView.class, 10000);
    }

    private static void typeCode(ExhibitorScanScanView scan, String code) {
        setText(scan, R.id.exhibitor_scan_code, code);
        scan.findViewById(R.id.exhibitor_scan_code_button).performClick();
    }

    private static void scan(ExhibitorScanScanView scan, String code, int count) {
        typeCode(scan, code);
        // Blocks until the asynchronous lookup has grown the list to the expected total, failing
        // after 5 s.
        AppHost.waitUntil(() -> list(scan).getAdapter().getCount() == count, 5000);
    }

    private static ListView list(Activity scan) {
        return (ListView) scan.findViewById(R.id.exhibitor_scan_list);
    }

    private static ExhibitorScanEditPerson openPerson(ExhibitorScanScanView scan) {
        ListView list = list(scan);
        // performItemClick needs a row view for position 0, so one is built straight from the
        // adapter.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return AppHost.follow(ExhibitorScanEditPerson.class, 5000);
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void waitForToast(String text) {
        // Polls because toasts are posted after asynchronous work, and only the most recent
        // toast's text is compared.
        AppHost.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @SuppressWarnings("unchecked")
    private ArrayList<NameObject> readStoredFile() throws Exception {
        // The file holds one serialized map from list key to persons. The whole map is read, and
        // only the exhibitor-scan list is returned, or null if that key is absent.
        try (ObjectInputStream in = new ObjectInputStream(app.getFileInputStream("attenderFavorites.txt"))) {
            return ((Map<String, ArrayList<NameObject>>) in.readObject()).get(LIST);
        }
    }
}

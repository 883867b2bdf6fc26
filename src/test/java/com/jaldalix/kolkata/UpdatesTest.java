/*
 * Exercises the update flow under Robolectric. A local HTTP server from TestData serves a feed
 * with chosen app and database versions, and the tests drive the broadcast-triggered check, the
 * Settings screen and the DownloadApkOrDb screen against it. State shared across steps lives in
 * the "mydata" preferences, the shadowed notification and connectivity managers, and the single
 * server field, which serve replaces and stopServer shuts down after each test. Checks and
 * downloads finish on other threads, so the helpers poll through TestData.waitFor instead of
 * asserting at once.
 */
package com.jaldalix.kolkata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.net.*;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.Set;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The update check, the settings screen and the database download. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

    /**
     * Derived from the feed URL by swapping the file name, so a feed path ending in updates.xml
     * becomes the same path ending in t.db. Stored prefs and intent extras are compared against
     * it.
     */
    private static final String DB_URL = Constants.UPDATE_FEED_URL.replace("updates.xml", "t.db");
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("mydata", 0);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    private void serve(int appVersion, int dbVersion) throws Exception {
        // Stopping first frees the previous server when a test switches feed versions midway, as
        // settingsCheckUpdatesDownloadAndUpgrade does with serve(1, 2) and then serve(2, 2).
        stopServer();
        server = TestData.serveFeed(appVersion, dbVersion);
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Yields an empty string rather than null when no alert dialog is showing, so startsWith
        // in waitDialog just keeps polling.
        return d instanceof AlertDialog && d.isShowing() ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : "";
    }

    private static void waitDialog(String text) throws InterruptedException {
        TestData.waitFor(() -> dialogText().startsWith(text));
    }

    /** Sets the active network; returns the one before. */
    private NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo old = cm.getActiveNetworkInfo();
        // Passing null simulates having no connection; callers keep the returned value to restore
        // it afterwards.
        shadowOf(cm).setActiveNetworkInfo(info);
        return old;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void space(int freeBlocks) {
        // Registers 10000 total blocks with the given free and available counts for the files
        // directory. space(0) drives the low-space branch, and space(5000) leaves room.
        ShadowStatFs.registerStats(app.getFilesDir(), 10000, freeBlocks, freeBlocks);
    }

    private int installedVersion() {
        // A fresh helper is opened and closed on each call, so the version read reflects what a
        // download has just installed.
        DatabaseHelper db = new DatabaseHelper(app);
        int version = db.getDbVersionInfo().version;
        db.close();
        return version;
    }

    private static Intent started(Activity activity, Class<?> expected) {
        // getNextStartedActivity consumes the queued intent, so successive calls check successive
        // launches. If nothing was launched, the intent is null and the assertion line throws
        // NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private long completions() {
        // Counts every completion broadcast sent so far in the test, not only the ones since the
        // last call.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Constants.ACTION_DATA_DOWNLOAD_COMPLETE.equals(i.getAction())).count();
    }

    private void manualCheck() throws InterruptedException {
        // Clearing first makes the wait for exactly one notification refer to the check triggered
        // here.
        nm.cancelAll();
        app.sendBroadcast(new Intent(Constants.ACTION_MANUAL_CHECK));
        TestData.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private DownloadApkOrDb downloadScreen(Intent intent) {
        // Each download screen starts with ample free space, so the space check passes unless a
        // test lowers it afterwards.
        space(5000);
        return Robolectric.buildActivity(DownloadApkOrDb.class, intent).setup().get();
    }

    @Test
    public void updateCheckStoresLatestAndNotifiesUnlessDeclined() throws Exception {
        // An installed version of 1 against a feed version of 2 is what makes an update available.
        TestData.installDatabase(app, 1);
        serve(1, 2);
        manualCheck();
        assertEquals(2, prefs.getInt("MY_APP_LATEST_DB_VER", 0));
        assertEquals(DB_URL, prefs.getString("MY_APP_LATEST_DB_PATH", ""));
        assertTrue(prefs.getInt("MY_APP_LATEST_DB_SIZE", 0) > 0);
        assertEquals("15/Dec/2026", prefs.getString("MY_APP_LATEST_DB_DATE", ""));
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(DownloadApkOrDb.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra(Constants.EXTRA_DB_VERSION, 0));
        assertEquals(DB_URL, open.getStringExtra(Constants.EXTRA_DB_PATH));

        nm.cancelAll();
        // Recording version 2 as declined is expected to keep the receiver's check from notifying.
        prefs.edit().putInt("DB_VER_CANCELLED", 2).commit();
        // The receiver returns before its check finishes, so the threads alive now are snapshotted
        // to find and join the one it starts.
        Set<Thread> old = Thread.getAllStackTraces().keySet();
        new DownloadHandlerReceiver().onReceive(app, new Intent(Constants.ACTION_DATA_DOWNLOAD_COMPLETE));
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!old.contains(t))
                t.join(5000); // the receiver's check thread
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // The manual check must still post exactly one notification even though version 2 was
        // declined.
        manualCheck();
    }

    @Test
    public void settingsCheckUpdatesDownloadAndUpgrade() throws Exception {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // With no active network, the button shows its dialog at once, with no need to wait.
        NetworkInfo net = network(null);
        click(settings, R.id.buttonSettingsCheckUpdates);
        assertEquals("Ooops... No internet connection.", dialogText());
        network(net);
        click(settings, R.id.buttonSettingsCheckUpdates);
        // No server is running yet, so the check reaches the network and fails.
        waitDialog("Check updates failed.");

        TestData.installDatabase(app, 1);
        serve(1, 2);
        click(settings, R.id.buttonSettingsCheckUpdates);
        waitDialog("Updates available.");
        assertEquals("15/Dec/2026", text(settings, R.id.textViewSettingsDBDateLatest));
        assertTrue(settings.findViewById(R.id.buttonSettingsDownload).isEnabled());
        assertFalse(settings.findViewById(R.id.buttonSettingsUpgrade).isEnabled());
        // Storage permission is granted beforehand so that Download goes straight to the download
        // screen.
        grantStorage();
        click(settings, R.id.buttonSettingsDownload);
        Intent download = started(settings, DownloadApkOrDb.class);
        assertEquals(2, download.getIntExtra(Constants.EXTRA_DB_VERSION, 0));
        assertEquals(DB_URL, download.getStringExtra(Constants.EXTRA_DB_PATH));

        // A newer app version in the feed enables the Upgrade button, which opens the store page.
        serve(2, 2);
        click(settings, R.id.buttonSettingsCheckUpdates);
        waitDialog("Updates available.");
        assertTrue(settings.findViewById(R.id.buttonSettingsUpgrade).isEnabled());
        click(settings, R.id.buttonSettingsUpgrade);
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.jaldalix.kolkata", market.getDataString());
    }

    @Test
    public void firstDownloadFindsNewestDatabaseFromFeed() throws Exception {
        grantStorage();
        // With no database installed, the launcher sends the user to the download screen.
        Activity entry = Robolectric.buildActivity(RailTimeLauncher.class).setup().get();
        DownloadApkOrDb screen = downloadScreen(started(entry, DownloadApkOrDb.class));
        assertTrue(text(screen, R.id.textViewapkdownloadinfo).startsWith("The database file is not downloaded"));
        click(screen, R.id.buttondownloadapkyes);
        // No server is running yet, so the download fails and sends no completion broadcast.
        waitDialog("Download failed.");
        assertEquals(0, completions());

        serve(1, 3);
        click(screen, R.id.buttondownloadapkyes);
        waitDialog("Download successfull.");
        assertEquals(1, completions());
        assertEquals(3, installedVersion());
        // Once a database is installed, the launcher opens RailTime instead.
        started(Robolectric.buildActivity(RailTimeLauncher.class).setup().get(), RailTime.class);
    }

    @Test
    public void updateOfferDeclinedOrDownloadedAfterPermission() throws Exception {
        TestData.installDatabase(app, 1);
        serve(1, 2);
        // The offer carries the same extras the notification's intent does, plus a size and a date
        // for the info text.
        Intent offer = new Intent(app, DownloadApkOrDb.class).putExtra(Constants.EXTRA_DOWNLOAD_TYPE, Constants.DOWNLOAD_TYPE_APK)
                .putExtra(Constants.EXTRA_DB_VERSION, 2).putExtra(Constants.EXTRA_DB_PATH, DB_URL)
                .putExtra(Constants.EXTRA_DB_SIZE, 1).putExtra(Constants.EXTRA_DB_DATE, "15/Dec/2026");
        DownloadApkOrDb screen = downloadScreen(offer);
        String text = text(screen, R.id.textViewapkdownloadinfo);
        assertTrue(text.contains("15/Dec/2026") && text.contains("01/Dec/2026"));
        // A placeholder notification under the app's id lets the test see that declining cancels
        // it.
        nm.notify(Constants.NOTIFICATION_ID, new Notification());
        click(screen, R.id.buttondownloadapkno);
        assertEquals(2, prefs.getInt("DB_VER_CANCELLED", 0));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertTrue(screen.isFinishing());

        screen = downloadScreen(offer);
        // The checks run in order (network, free space, then permission), so each step fixes one
        // condition to reach the next.
        NetworkInfo net = network(null);
        click(screen, R.id.buttondownloadapkyes);
        assertEquals("Ooops... No internet connection.", dialogText());
        network(net);
        space(0);
        click(screen, R.id.buttondownloadapkyes);
        assertTrue(dialogText().startsWith("Oops..Space not sufficient"));
        space(5000);
        click(screen, R.id.buttondownloadapkyes);
        // 112 is the request code the screen uses when it asks for storage permission.
        assertEquals(112, shadowOf(screen).getLastRequestedPermission().requestCode);
        grantStorage();
        // Robolectric does not deliver the permission result by itself, so the callback is invoked
        // directly with a grant to resume the download.
        screen.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitDialog("Download successfull.");
        assertEquals(2, installedVersion());
    }
}

/*
 * Follows the app from its launcher through the licence screen to the home screen and the
 * activities home opens. Each step is checked through started(), which reads the next Intent the
 * Robolectric shadow recorded, and by whether the screen finished. Within one test an acceptance
 * is remembered, so a later launcher goes straight home, while a cancel leaves the licence
 * unaccepted. The timetable entry is tried with an installed database and without one, the latter
 * through the storage permission request and both of its answers.
 */
package com.jaldalix.kolkata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The licence gate, the home screen and the timetable entry. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    /**
     * getNextStartedActivity removes the Intent it returns, so successive calls check starts in
     * order; the Intent is returned for checks on its extras.
     */
    private static Intent started(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void licenceOpensUntilAcceptedThenLauncherGoesHome() {
        Activity launcher = Robolectric.buildActivity(RailtimeEulaLauncher.class).setup().get();
        // Before acceptance the launcher opens the licence and finishes.
        Intent eulaIntent = started(launcher, EndUserLicenseAgreement.class);
        assertTrue(launcher.isFinishing());

        Activity eula = Robolectric.buildActivity(EndUserLicenseAgreement.class, eulaIntent).setup().get();
        eula.findViewById(R.id.buttoneulaccept).performClick();
        started(eula, RailTimeMain.class);
        assertTrue(eula.isFinishing());

        // The acceptance was stored, so a new launcher opens home directly.
        started(Robolectric.buildActivity(RailtimeEulaLauncher.class).setup().get(), RailTimeMain.class);
    }

    @Test
    public void licenceCancelClosesWithoutAccepting() {
        Activity eula = Robolectric.buildActivity(EndUserLicenseAgreement.class).setup().get();
        eula.findViewById(R.id.buttoneulcancel).performClick();
        assertTrue(eula.isFinishing());
        assertEquals(null, shadowOf(eula).getNextStartedActivity());
        // Cancel stored nothing, so the launcher still opens the licence.
        started(Robolectric.buildActivity(RailtimeEulaLauncher.class).setup().get(), EndUserLicenseAgreement.class);
    }

    @Test
    public void homeButtonsAndMenuStartWhatTheyName() {
        RailTimeMain home = Robolectric.buildActivity(RailTimeMain.class).setup().get();
        home.findViewById(R.id.imageButtontimetable).performClick();
        started(home, RailTimeLauncher.class);
        home.findViewById(R.id.imageButtonfacebook).performClick();
        // CATEGORY 1 selects the page the web screen loads.
        assertEquals(1, started(home, WebViewActivity.class).getIntExtra("CATEGORY", 0));
        home.findViewById(R.id.imageButtonSettings).performClick();
        started(home, Settings.class);
        home.findViewById(R.id.imageButtonshare).performClick();
        // Share opens this package's store page through a data URI rather than an activity class.
        assertEquals("market://details?id=com.jaldalix.kolkata", shadowOf(home).getNextStartedActivity().getDataString());

        // The menu is filled by the activity's own onCreateOptionsMenu before items are selected.
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        home.onOptionsItemSelected(menu.findItem(R.id.help));
        started(home, Help.class);
        home.onOptionsItemSelected(menu.findItem(R.id.about));
        started(home, About.class);
        home.onOptionsItemSelected(menu.findItem(R.id.updates));
        // The updates item sends a broadcast with the manual-check action instead of starting an
        // activity.
        assertEquals(Constants.ACTION_MANUAL_CHECK, shadowOf(home.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        Activity about = Robolectric.buildActivity(About.class).setup().get();
        // The About text is the first child of the content view.
        String shown = ((TextView) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(shown.contains("KolkataSub") && shown.contains("Version 1.0"));
    }

    @Test
    public void webPageLoadsForCategoryOneAndKeepsFollowedLinks() {
        Intent intent = new Intent().putExtra("CATEGORY", 1);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.webview1);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://www.facebook.com/pages/"));

        // The client returns true and loads the followed link into the same view.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.org/next"));
        assertEquals("http://example.org/next", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void timetableEntryOpensSearchWithDatabase() throws Exception {
        // Any context locates the same database file.
        TestData.installDatabase(Robolectric.setupActivity(Activity.class), 1);
        Activity entry = Robolectric.buildActivity(RailTimeLauncher.class).setup().get();
        started(entry, RailTime.class);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void timetableEntryWithoutDatabaseAsksStorageThenOpensDownload() {
        RailTimeLauncher entry = Robolectric.buildActivity(RailTimeLauncher.class).setup().get();
        // With no database the screen asks for storage access on start; the answer comes back with
        // this request code.
        assertEquals(112, shadowOf(entry).getLastRequestedPermission().requestCode);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        entry.onRequestPermissionsResult(112, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granted access leads to the download screen set to fetch the database.
        Intent download = started(entry, DownloadApkOrDb.class);
        assertEquals(Constants.DOWNLOAD_TYPE_DB, download.getStringExtra(Constants.EXTRA_DOWNLOAD_TYPE));

        RailTimeLauncher refused = Robolectric.buildActivity(RailTimeLauncher.class).setup().get();
        refused.onRequestPermissionsResult(112, storage, new int[]{PackageManager.PERMISSION_DENIED});
        // Refusal shows a toast and closes the screen.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please approve storage access"));
        assertTrue(refused.isFinishing());
    }
}

/*
 * Shows the installed app and database versions next to the latest versions cached in the "mydata"
 * preferences, and lets the user check for updates, download a newer database or open the store
 * listing for a newer app build. onResume reads the cached values and the local database's own
 * version, then enables the download and upgrade buttons only when a newer value is recorded. The
 * check button runs CheckUpdatesTask behind a non-cancelable spinner whose buttons are handled by
 * listener classes given this activity. Result messages are built in onCreateDialog by numeric id.
 * Download first needs write-storage permission, requested with code 112 and resumed in
 * onRequestPermissionsResult, before startDatabaseDownload hands the cached details to
 * DownloadApkOrDb.
 */
package com.jaldalix.kolkata;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Settings extends Activity implements View.OnClickListener {

    ProgressDialog progressDialog;
    CheckUpdatesTask updateTask;
    /**
     * True only between onStart and onStop.
     */
    boolean isStarted = false;

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds a one-button alert for each showDialog id: 12 means the check failed, 14 no
        // connection, 15 updates available and 16 already up to date. Any other id gets a dialog
        // with no message. The alert is non-cancelable, so the user must press Ok, which is
        // handled by DialogOkListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case 12:
                builder.setMessage("Check updates failed. Please try later.");
                break;
            case 14:
                builder.setMessage("Ooops... No internet connection.");
                break;
            case 15:
                builder.setMessage("Updates available.");
                break;
            case 16:
                builder.setMessage("You have the latest versions.");
                break;
        }
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogOkListener(this));

        return builder.create();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStarted = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows again any progress dialog created by an earlier update check each time the
        // activity resumes.
        if (progressDialog != null)
            progressDialog.show();

        final SharedPreferences myPrefs = this.getSharedPreferences("mydata", MODE_PRIVATE);
        // The -1 default means no check has stored a latest database version yet, so the download
        // test below can never pass with it.
        int myAppLatestDBVersion = myPrefs.getInt("MY_APP_LATEST_DB_VER", -1);
        // Null when no local database exists, so the download rule below switches to its
        // no-database branch.
        DbVersionInfo dbVerInfo = readLocalDbVersion();
        int appVersionCode = getAppVersionCode();

        // The -1 default is below any real version code, so the upgrade button stays disabled
        // until a check stores a newer code.
        int appVersionCodeAtPlaystore = myPrefs.getInt("PLAY_APP_LATEST_VER", -1);

        String latestDBVerDate = myPrefs.getString("MY_APP_LATEST_DB_DATE", "??");

        TextView tv1 = (TextView) findViewById(R.id.textViewSettingsAppVer);
        tv1.setText(String.valueOf(appVersionCode));

        tv1 = (TextView) findViewById(R.id.textViewSettingsAppVPlaystore);
        tv1.setText(String.valueOf(appVersionCodeAtPlaystore));

        Button btn = (Button) findViewById(R.id.buttonSettingsUpgrade);
        // For example, installed 5 with stored 6 enables the upgrade button, while 6 and 6, or a
        // stored -1, disables it.
        if (appVersionCodeAtPlaystore > appVersionCode) {
            btn.setEnabled(true);
        } else {
            btn.setEnabled(false);
        }

        // With no local database the version and date views keep whatever text the layout gives
        // them.
        if (dbVerInfo != null) {
            tv1 = (TextView) findViewById(R.id.textViewSettingsDBVersion);
            tv1.setText("" + dbVerInfo.version);

            tv1 = (TextView) findViewById(R.id.textViewSettingsDate);
            tv1.setText(dbVerInfo.date);

        }
        tv1 = (TextView) findViewById(R.id.textViewSettingsDBDateLatest);
        tv1.setText(latestDBVerDate);

        btn = (Button) findViewById(R.id.buttonSettingsDownload);
        // Download is offered when the stored latest version beats the local one, for example
        // local 3 and latest 4. It is also offered when there is no local database and a positive
        // latest version was stored.
        if ((dbVerInfo != null && myAppLatestDBVersion > dbVerInfo.version) || (dbVerInfo == null && myAppLatestDBVersion > 0))
            btn.setEnabled(true);
        else
            btn.setEnabled(false);
        btn.invalidate();

    }

    /**
     * Returns the installed versionCode, or 0 if the package lookup throws, in which case any
     * stored store version above 0 enables the upgrade button.
     */
    private int getAppVersionCode() {
        String packageName = getPackageName();
        int versionCode = 0;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    packageName, 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings);

        Button btnCheckUpdates = (Button) findViewById(R.id.buttonSettingsCheckUpdates);
        btnCheckUpdates.setOnClickListener(this);

        Button btn = (Button) findViewById(R.id.buttonSettingsDownload);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.buttonSettingsUpgrade);
        btn.setOnClickListener(this);

        TextView tv1 = (TextView) findViewById(R.id.txtPrivacy);
        tv1.setClickable(true);
        tv1.setTextColor(Color.BLUE);
        tv1.setLinkTextColor(Color.BLUE);
        // LinkMovementMethod lets the anchor in the HTML text below open its link when tapped.
        tv1.setMovementMethod(LinkMovementMethod.getInstance());
        String text = "<a href='http://www.privacy-site.example/privacypolicies/app/privacypolicy.htm'>Privacy Policy</a>";
        tv1.setText(Html.fromHtml(text));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonSettingsCheckUpdates:
                ConnectivityManager connMgr = (ConnectivityManager)
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                // Stays 0 when there is no connectivity service or no active network, and only
                // then is the no-connection dialog shown.
                int networkCheckStatus = 0;
                if (connMgr != null) {
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    if (networkInfo != null) {
                        networkCheckStatus = 1;
                    }
                }
                if (networkCheckStatus == 0) {
                    showDialog(14);
                } else {
                    // The task gets this activity as its argument. The spinner is kept in
                    // progressDialog so onResume can show it again.
                    updateTask = new CheckUpdatesTask();
                    updateTask.execute(this);

                    //Start Progress dialog
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage("Checking please wait..");
                    progressDialog.setCancelable(false);
                    // Because the dialog is non-cancelable, these two buttons are its only exits,
                    // and their behaviour lives in the listener classes.
                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                            new CancelClickListener(this));
                    progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Check in background",
                            new BackgroundClickListener(this));
                    progressDialog.show();

                }


                break;
            case R.id.buttonSettingsDownload:
                // Permission is checked on every press. Without it a request is sent with code
                // 112, and the download continues in onRequestPermissionsResult.
                boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED);
                if (!hasPermission) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            112);
                } else {
                    startDatabaseDownload();
                }
                break;
            case R.id.buttonSettingsUpgrade:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the store listing for this package through a market: URI.
                intent.setData(Uri.parse("market://details?id=com.jaldalix.kolkata"));
                startActivity(intent);
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 112:
                // An empty result array counts as denial: the user gets a toast and the activity
                // closes.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startDatabaseDownload();

                } else {

                    Toast.makeText(this, "Please approve storage access!!!!!!!!" +
                            "We need storage access to store database.", Toast.LENGTH_LONG).show();
                    finish();
                }
        }
    }

    private void startDatabaseDownload() {
        final SharedPreferences myPrefs = this.getSharedPreferences("mydata", MODE_PRIVATE);
        int dbVersion = myPrefs.getInt("MY_APP_LATEST_DB_VER", -1);
        String dbDate = myPrefs.getString("MY_APP_LATEST_DB_DATE", "");
        int dbSize = myPrefs.getInt("MY_APP_LATEST_DB_SIZE", -1);
        String dbPath = myPrefs.getString("MY_APP_LATEST_DB_PATH", "");

        // Returns without any message unless a check has stored a date, a positive size and a
        // path. The version is not checked here, so a -1 can be passed on.
        if (dbDate.equals("") || dbSize <= 0 || dbPath.equals(""))
            return;

        // Every download detail travels as an extra, and the type extra marks this as a database
        // download.
        Intent i = new Intent(this, DownloadApkOrDb.class);
        i.putExtra(Constants.EXTRA_DOWNLOAD_TYPE, Constants.DOWNLOAD_TYPE_DB);
        i.putExtra(Constants.EXTRA_DB_VERSION, dbVersion);
        i.putExtra(Constants.EXTRA_DB_PATH, dbPath);
        i.putExtra(Constants.EXTRA_DB_SIZE, dbSize);
        i.putExtra(Constants.EXTRA_DB_DATE, dbDate);

        startActivity(i);
    }

    /**
     * Returns null when no local database exists. Otherwise it reads the version info and closes
     * the helper's database before returning.
     */
    public final DbVersionInfo readLocalDbVersion() {
        DbVersionInfo dbVer = null;
        if (RailTimeLauncher.databaseExists(this)) {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            dbVer = dbHelper.getDbVersionInfo();
            dbHelper.database.close();
        }

        return dbVer;
    }

}

/*
 * Checks a remote XML update feed against the installed app and database versions, and raises a
 * notification that opens DownloadApkOrDb when a newer database exists. onReceive records the
 * context and whether the broadcast was a manual check, then starts a thread running an
 * UpdateCheckRunnable for this receiver. checkAndUpdateDbAndApp fetches and parses the feed, reads
 * the local DB version, and passes the entries to notifyUpdates. notifyUpdates stores the newest
 * app and DB details in the "mydata" preferences before deciding whether to notify. A static
 * file-copy helper sits alongside.
 */
package com.jaldalix.kolkata;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DownloadHandlerReceiver extends BroadcastReceiver
{
	UpdateFeed updateFeed;
	Context appContext;
	boolean manualCheck = false;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Kept in a field because checkAndUpdateDbAndApp and notifyUpdates reach the preferences,
		// the database and the notification service through it.
		appContext = context;
		
		String eventAction = intent.getAction();
		// Only the manual-check action sets manualCheck; any other action, or none, clears it, so
		// a reused receiver never keeps an old value.
		if(intent.getAction() != null)
		{
			if(eventAction.equals(Constants.ACTION_MANUAL_CHECK))
			manualCheck = true;
			else
			manualCheck = false;
		}
		else
		manualCheck = false;
		
		// The network fetch and the database read run on this new thread rather than the one that
		// delivered the broadcast.
		Thread thread = new Thread(new UpdateCheckRunnable(this));
		
		thread.start();
	}
	
	/**
	 * currDbVersion must be non-zero.
	 */
	final void notifyUpdates(ArrayList<UpdateEntry> updateList, int currDbVersion, boolean userRequested)
	{
		int currAppVersion = getAppVersionCode();
		
		int len = updateList.size();
		
		UpdateEntry dbEntry = null;
		UpdateEntry apkEntry = null;
		
		// An entry for the current app version with a newer DB becomes dbEntry, and the last such
		// entry in list order wins. Every other entry competes for apkEntry, which keeps the
		// highest appVersion, or the earlier entry on ties. With app version 5, DB 10 and entries
		// (5,12), (6,11), (5,9), dbEntry is (5,12) and apkEntry is (6,11).
		for(int k = 0; k < len; k++)
		{
			UpdateEntry entry = updateList.get(k);
			
			if(entry.appVersion == currAppVersion && entry.dbVersion > currDbVersion) //DB_UPDATE
			{
				dbEntry = entry;
			}
			else
			{
				if(apkEntry != null)
				{
					if(apkEntry.appVersion < entry.appVersion)
					apkEntry = entry;
				}
				else
				{
					apkEntry = entry;
				}
			}
		}
		
		if(apkEntry != null)
		{
			SharedPreferences sharedData=appContext.getSharedPreferences("mydata", 0);
			SharedPreferences.Editor editor=sharedData.edit();
			editor.putInt("PLAY_APP_LATEST_VER",apkEntry.appVersion);
			editor.apply();
		}
		
		if(dbEntry != null)
		{
			SharedPreferences sharedData=appContext.getSharedPreferences("mydata", 0);
			SharedPreferences.Editor editor=sharedData.edit();
			editor.putInt("MY_APP_LATEST_DB_VER",dbEntry.dbVersion);
			editor.putString("MY_APP_LATEST_DB_PATH", dbEntry.dbPath);
			editor.putInt("MY_APP_LATEST_DB_SIZE", dbEntry.dbSize);
			editor.putString("MY_APP_LATEST_DB_DATE", dbEntry.dbDate);
			editor.apply();
			
			// -1 means no version was ever declined in DownloadApkOrDb. A declined version is
			// notified again only when the user asked for the check or a different version is
			// offered.
			int cancelled = sharedData.getInt("DB_VER_CANCELLED", -1);
			
			if(userRequested || cancelled == -1 || dbEntry.dbVersion != cancelled)
			{
				NotificationManager nm = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
				
				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(appContext)
					.setSmallIcon(R.drawable.kolkata_icon_small)
					.setContentTitle("KolkataSub")
					.setContentText("New version available.");
				
				// The extras carry the chosen DB entry so the download screen can describe and
				// fetch it, and FLAG_UPDATE_CURRENT replaces the extras of an existing matching
				// PendingIntent with these. Reusing NOTIFICATION_ID replaces any earlier
				// notification and matches the id DownloadApkOrDb cancels.
				Intent intent = new Intent(appContext, DownloadApkOrDb.class);
				intent.putExtra(Constants.EXTRA_DOWNLOAD_TYPE, Constants.DOWNLOAD_TYPE_APK);
				intent.putExtra(Constants.EXTRA_DB_VERSION, dbEntry.dbVersion);
				intent.putExtra(Constants.EXTRA_DB_PATH, dbEntry.dbPath);
				intent.putExtra(Constants.EXTRA_DB_SIZE, dbEntry.dbSize);
				intent.putExtra(Constants.EXTRA_DB_DATE, dbEntry.dbDate);
				PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				
				notificationBuilder.setContentIntent(pendingIntent);
				
				if(nm != null)
					nm.notify(Constants.NOTIFICATION_ID, notificationBuilder.build());
			}
		}
	}
	
	/**
	 * Returns 0 when the package lookup fails.
	 */
	final int getAppVersionCode()
	{
		String packageName = appContext.getPackageName();
		PackageInfo packageInfo;
		int versionCode = 0;
		
		try
		{
			packageInfo = appContext.getPackageManager().getPackageInfo(packageName, 0);
			versionCode = packageInfo.versionCode;
		}catch(PackageManager.NameNotFoundException neme)
		{
			
		}
		
		return versionCode;
	}
	
	public static UpdateFeed fetchUpdateInfo()
	{
		try
		{
			URL url = new URL(Constants.UPDATE_FEED_URL);
			
			//fetch xml file
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			// do not resolve external entities from the remote feed
			xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			UpdateFeedHandler handler = new UpdateFeedHandler();
			xmlreader.setContentHandler(handler);
			// Closed once parsed, or when parsing fails.
			try (InputStream feedStream = url.openStream())
			{
				InputSource source = new InputSource(feedStream);
				
				xmlreader.parse(source);
			}
			
			// Any failure in connecting, reading or parsing is logged and yields null, which
			// checkAndUpdateDbAndApp treats as nothing to do.
			return handler.getUpdateFeed();
		}catch(Exception e){
			e.printStackTrace();
			Log.e("SVJK", "Parse error");
		}
		
		return null;
	}
	
	/**
	 * Copies srcDir/src to dstDir/dst in 1 KB chunks and returns true only when the whole copy
	 * finished. An existing destination file is overwritten, and any I/O failure gives false.
	 */
	public static boolean copyFile(File srcDir,
    								String src,	
    								String dstDir,
    								String dst) 
    {
        boolean status = false;
        // Both streams are closed on failure too.
        try (FileInputStream fis = new FileInputStream(new File(srcDir, src));
                FileOutputStream fos = new FileOutputStream(new File(dstDir, dst)))
        {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fis.read(buffer)) >= 0) 
                {
                        fos.write(buffer, 0, len);
                }
                fis.close();
                fos.close();
                status = true;
        }
        catch (MalformedURLException e) 
        {
                e.printStackTrace();
        }
        catch (ProtocolException pe) 
        {
                pe.printStackTrace();
        }
        catch (FileNotFoundException fnfe) 
        {
                fnfe.printStackTrace();
        }
        catch (IOException ioe) 
        {
                ioe.printStackTrace();
        }
        return status;
}
	
	// Fetches the remote feed and notifies about updates for the local DB version
	static void checkAndUpdateDbAndApp(DownloadHandlerReceiver receiver, boolean userRequested)
	{
		receiver.updateFeed = fetchUpdateInfo();
		UpdateFeed remoteInfo = receiver.updateFeed;
		
		if(remoteInfo != null)
		{
			ArrayList<UpdateEntry> availableUpdates = remoteInfo.getUpdatesAvailable();
			receiver.updateFeed.getServerCheckDate();
			// A missing database or a stored version of 0 leaves currDbVersion at 0, and
			// notifyUpdates is then skipped, keeping its non-zero precondition.
			int currDbVersion = 0;
			
			DbVersionInfo dbVerInfo;
			if(RailTimeLauncher.databaseExists(receiver.appContext))
			{
				DatabaseHelper db = new DatabaseHelper(receiver.appContext);
				dbVerInfo = db.getDbVersionInfo();
				db.database.close();
			}
			else
			{
				dbVerInfo = null;
			}
			
			if(dbVerInfo != null && dbVerInfo.version != 0)
				currDbVersion = dbVerInfo.version;
			
			if(currDbVersion != 0)
				receiver.notifyUpdates(availableUpdates, currDbVersion, userRequested);
		}
	}
}

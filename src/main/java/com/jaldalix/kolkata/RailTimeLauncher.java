/*
 * Decides how the timetable starts. If the database file already opens from external storage, the
 * search screen starts. Otherwise write-storage permission is requested when it is missing, and
 * the download screen is then started for the database. Each path that starts another screen
 * finishes this activity, so it does not stay on the back stack.
 */
package com.jaldalix.kolkata;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public class RailTimeLauncher extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if ( databaseExists(this) ) { 
			final Intent intent = new Intent(RailTimeLauncher.this, RailTime.class);
			startActivity(intent);
			RailTimeLauncher.this.finish();
		} else {
	        boolean needStoragePermission = false;
	        int writeExternalStorageStatus = android.support.v4.content.ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	        if ( writeExternalStorageStatus != PackageManager.PERMISSION_GRANTED ) {
	        	needStoragePermission = true;
	        }
	        
			if ( needStoragePermission ) {
				// 112 is the request code that onRequestPermissionsResult matches; this activity
				// stays open until that callback runs.
				android.support.v4.app.ActivityCompat.requestPermissions(this,  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
			} else {			
				final Intent intent = new Intent(RailTimeLauncher.this, DownloadApkOrDb.class);
				intent.putExtra(Constants.EXTRA_DOWNLOAD_TYPE, Constants.DOWNLOAD_TYPE_DB);
				startActivity(intent);
				RailTimeLauncher.this.finish();
			}
			
		}
		
		super.onCreate(savedInstanceState);		
	}

	/**
	 * Probes by opening the file read-only inside a folder named after the package. A failed open
	 * throws SQLiteException, which leaves db null, so true means the open succeeded.
	 */
	public static boolean databaseExists(Context context){
		SQLiteDatabase db = null;
		try{
			File sd = Environment.getExternalStorageDirectory();

			File dbPath = new File(sd, context.getPackageName());
			db = SQLiteDatabase.openDatabase(
					new File(dbPath, Constants.DB_NAME).getAbsolutePath(),
					null, SQLiteDatabase.OPEN_READONLY);
			db.close();
		} catch(SQLiteException sqle ){
		}
		return db!=null;        
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode , String[] permissions, int[] grantResults ) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
    	if ( requestCode != 112) {
    		return;
    	}
    	
    	// An empty result array means the request was interrupted, and it is treated like a
    	// denial.
    	if (  grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            final Intent intent = new Intent(RailTimeLauncher.this, DownloadApkOrDb.class);
            intent.putExtra(com.jaldalix.kolkata.Constants.EXTRA_DOWNLOAD_TYPE, com.jaldalix.kolkata.Constants.DOWNLOAD_TYPE_DB);
            startActivity(intent);
            RailTimeLauncher.this.finish();
    	} else {
    		Toast.makeText(this, "Please approve storage access!!!!!!!!We need storage access to store database.", Toast.LENGTH_LONG).show();
    		finish();
    	}
	}
}

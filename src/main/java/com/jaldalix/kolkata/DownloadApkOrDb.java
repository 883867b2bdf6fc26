/*
 * Offers the user a download of the timetable database, with its wording built from the intent
 * extras and the locally installed DB. On "no" it clears the update notification and remembers the
 * declined DB version. On "yes" it checks for a network, picks a storage location from free space
 * and mount state, and gets write-storage permission if needed. It then starts a DownloadTask with
 * a progress dialog. Problems are reported through numbered dialogs built in onCreateDialog, and
 * the progress dialog kept in a field is shown again whenever the activity resumes.
 */
package com.jaldalix.kolkata;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class DownloadApkOrDb extends Activity implements View.OnClickListener
{
	Context context;
	/**
	 * Read from the intent, defaulting to 0 when the extra is absent; this is the value saved as
	 * declined when the user says no.
	 */
	int dbVersion;
	int dbSize;
	
	String dbPath;
	
	DownloadTask downloadTask;
	String downloadType;
	ProgressDialog progressDialog;
	@Override
	protected Dialog onCreateDialog(int id)
	{
	      // Dialog ids: 15 is not enough space, 14 is no network, 12 is download failed and 11 is
	      // download succeeded; any other id gives a dialog with no message. Every variant can
	      // only be closed through its single Ok button.
	      AlertDialog.Builder builder = new AlertDialog.Builder(this);
	      switch(id)
	      {
	      case 15:
	    	  builder.setMessage("Oops..Space not sufficient...You will need at least 8 MB of writable space in internal storage or SD card.");
	    	  break;
	      case 14:
	    	  builder.setMessage("Ooops... No internet connection.");
	    	  break;
	      case 12:
	    	  builder.setMessage("Download failed. Please try later.");
	    	  break;
	      case 11:
	    	  builder.setMessage("Download successfull.");
	    	  break;
	      default:
	    	  break;
	      }
		  builder.setCancelable(false);
		  builder.setPositiveButton("Ok", new DismissListener(this));
		  AlertDialog dialog = builder.create();
	      return dialog;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		isVisible = true;
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		isVisible = false;
	}
	
	/**
	 * True between onStart and onStop, that is while this screen is visible.
	 */
	boolean isVisible = false;
	
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) 
	 {	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		this.setContentView(R.layout.downloadapkordb);
		Button buttonyes= (Button)findViewById(R.id.buttondownloadapkyes);
		buttonyes.setOnClickListener(this);
		Button buttonno= (Button)findViewById(R.id.buttondownloadapkno);
		buttonno.setOnClickListener(this);
		
		Intent intent = getIntent();
		downloadType = intent.getStringExtra(Constants.EXTRA_DOWNLOAD_TYPE);
		dbVersion = intent.getIntExtra(Constants.EXTRA_DB_VERSION, 0);
		dbPath = intent.getStringExtra(Constants.EXTRA_DB_PATH);
		dbSize = intent.getIntExtra(Constants.EXTRA_DB_SIZE, 0);
		
		TextView downloadApkOrDbInfo = (TextView)findViewById(R.id.textViewapkdownloadinfo);
		
		StringBuilder sb = new StringBuilder();
		
		// The DB type gets a fixed explanation; any other type reads the offered DB date and the
		// installed DB's version info to describe the update.
		if(downloadType.equals(Constants.DOWNLOAD_TYPE_DB))
		{
			sb.append("The database file is not downloaded yet or got corrupted. You will be able to use offline time-table only");
			sb.append(" if DB is available locally. You need to have internet connection ");
			sb.append("to be able to download the DB.");
			sb.append("\nWould you like to download DB for free now?");
		}
		else
		{
			String dbDate = intent.getStringExtra(Constants.EXTRA_DB_DATE);
			
			DatabaseHelper db = new DatabaseHelper(this);
			
			DbVersionInfo dbVerInfo = db.getDbVersionInfo();
			
			// If the local database did not open, no description is added and only the closing
			// question below is shown.
			if(db.database != null)
			{
				db.database.close();
				
				// With version info the text compares the offered and current dates; without it
				// the DB is described as newly available.
				if(dbVerInfo != null)
				{
					sb.append("Latest version of database dated ");
					sb.append(dbDate);
					sb.append(" is available. Current DB is dated ");
					sb.append(dbVerInfo.date);
					sb.append(". By downloading this DB you will get the latest railway time table.");
				}
				else
				{
					sb.append("Database is available dated ");
					sb.append(dbDate);
					sb.append(". By downloading this DB you will be able to use the application without being connected to internet.");
				}
				
			}
		}
		sb.append("\n\nWould you like to download for free now?");
		downloadApkOrDbInfo.setText(sb.toString());
	}
	
	 @Override
	protected void onResume() 
	{
		// Non-null only after startDownload has run, so returning to the screen during or after a
		// download shows its progress again.
		if(progressDialog != null)
		{	
			progressDialog.show();
		}
		super.onResume();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		switch (requestCode) 
		{
		// 112 is the request code used in onClick. Storage is chosen again because free space or
		// mount state may have changed while the prompt was open; a refused or empty result closes
		// the screen.
		case 112:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
			{
				int where = chooseStorageOption();
				startDownload(where);
			} 
			else 
			{
				Toast.makeText(this, "Please approve storage access!!!!!!!!We need storage access to store database.", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}


	private void startDownload(int storage) {
		// permission granted
		downloadTask = new DownloadTask(storage);
		downloadTask.execute(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("Downloading please wait..");
		progressDialog.setCancelable(false);
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel the download", new CancelDownloadListener(this));
		progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "Download in background", new BackgroundDownloadListener(this));
		progressDialog.show();
	}


	public void onClick(View v) 
	{
		int id = v.getId();
		switch(id)
		{
			case R.id.buttondownloadapkno:
				NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				
				if(nm != null)
					nm.cancel(Constants.NOTIFICATION_ID);
				
				// Storing the declined version lets notifyUpdates in DownloadHandlerReceiver skip
				// notifying about this same DB version again unless the check was user requested.
				SharedPreferences sharedData=context.getSharedPreferences("mydata", 0);
				SharedPreferences.Editor editor=sharedData.edit();
				editor.putInt("DB_VER_CANCELLED", dbVersion);
				editor.apply();
				
				finish();
			break;
			
			case R.id.buttondownloadapkyes:
					
					ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					 // Any active network counts; whether it actually reaches the internet is not
					 // tested here.
					 boolean netExists= conManager != null && conManager.getActiveNetworkInfo() != null;
					
					if (!netExists)
					{
						showDialog(14);
						return;
					}
				
				int where = chooseStorageOption();
				// 3 means no location has room, so the space dialog is shown instead of asking for
				// permission.
				if(where == 3)
				{
					showDialog(15);
					return;
				}
				
				// check permission
				boolean granted = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
				
				 if(granted) 
				 {
					 startDownload(where);
				  }
				else
				{
					android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
				}
				
			break;
			default:
			break;
		}
	}
	
	
	/**
	 * Returns 0 for external storage, 1 for splitting between external and internal, 2 for
	 * internal only, or 3 when neither has room. The mount state sets numberOfOptions to 1 when
	 * writable, 2 when read-only and 3 otherwise; every value other than 1 is treated alike, using
	 * internal space only. For example, a writable card with 5 MB free and 10 MB internal fails
	 * the 7 MB external test but passes both 3.5 MB tests, giving 1.
	 */
	private int chooseStorageOption()
	{
		final File internalRoot = getFilesDir(); 
		final File externalRoot = Environment.getExternalStorageDirectory(); 
		 
		/* Choose appropriate storage based on available space */ int numberOfOptions = 0; 
		 
		int where = 2; //default: internal storage. lowest priority.
		 
		String state = Environment.getExternalStorageState(); 
		if (Environment.MEDIA_MOUNTED.equals(state))
		{ 
			numberOfOptions++; 

		} 
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{ 
			numberOfOptions += 2; 
		}
		else 
		{ 
			numberOfOptions += 3;
		}
		
		// Both return 0 on error, so an unreadable location fails every threshold.
		float freeMbExt = getFreeSpaceMb(externalRoot);
		float freeMbInt = getFreeSpaceMb(internalRoot);
		
		if (numberOfOptions == 1)  // Environment.MEDIA_MOUNTED
		{
			if(freeMbExt > 7f) //external storage
			{
				where = 0;
			}
			else if(freeMbExt > 3.5f && freeMbInt > 3.5f) //split internal and ext
			{
				where = 1;
			}
			else if(freeMbInt > 7f) //ext is not enough. but int is enough
			{
				where = 2;
			}
			else //not enough space anywhere
			{
				where = 3;
			}
		}
		else if(numberOfOptions >= 2) //not mounted or mounted read only
		{
			if(freeMbInt > 7f)
			{
				where = 2;
			}
			else //not enough space anywhere
			{
				where = 3;
			}
		}
		 return where; 
	}

	/**
	 * Free bytes are availableBlocks times blockSize in long arithmetic, then divided by 1024*1024
	 * as a float; 2560 blocks of 4096 bytes give 10485760 bytes, or 10.0 MB. A null path or any
	 * StatFs failure yields 0.
	 */
	private static float getFreeSpaceMb(File path)
	{
		float free = 0f;
		
		if(path == null)
		return free;
	 
		StatFs stat;
		long blockSize,availableBlocks;
		try
		{
			stat = new StatFs(path.getPath());
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
			free = (blockSize*availableBlocks)/(1024f*1024f);
		}catch(Exception e){
			return free;
		}
	 return free;
	}
	 
}

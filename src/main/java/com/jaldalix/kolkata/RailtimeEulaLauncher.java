/*
 * Routes app start: reads the EULA preference and starts the main screen once the agreement is
 * accepted, or the agreement screen otherwise. It then finishes so only the chosen screen remains.
 */
package com.jaldalix.kolkata;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

public class RailtimeEulaLauncher extends Activity {

	@Override
	protected void onCreate(Bundle arg0) {

		Resources resources = this.getResources();
		if ( resources ==  null ) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		SharedPreferences eulaSharedPreferences = getSharedPreferences("EULA",0);
		// The default is false, so the first run shows the agreement.
		boolean eulaAccepted = eulaSharedPreferences.getBoolean("EULAACCEPTED", false);
		
		final Intent intent =  eulaAccepted ? new Intent(this,RailTimeMain.class) : new Intent(this,EndUserLicenseAgreement.class);
		startActivity(intent);

		RailtimeEulaLauncher.this.finish();
		super.onCreate(arg0);		
	}


}

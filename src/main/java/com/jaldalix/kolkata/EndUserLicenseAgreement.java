/*
 * Shows the licence agreement; accepting stores EULAACCEPTED as true in the "EULA" preferences and
 * opens the main screen, and either button then closes this screen.
 */
package com.jaldalix.kolkata;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class EndUserLicenseAgreement extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		setContentView(R.layout.enduserlicense);
		Button accept = (Button)findViewById(R.id.buttoneulaccept);
		accept.setOnClickListener(this);
		Button cancel = (Button)findViewById(R.id.buttoneulcancel);
		cancel.setOnClickListener(this);
		
		super.onCreate(savedInstanceState);
	}
	
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.buttoneulaccept:
			SharedPreferences sp = getSharedPreferences("EULA", 0);
			SharedPreferences.Editor ed = sp.edit();
			ed.putBoolean("EULAACCEPTED", true);
			// commit writes synchronously, so the flag is saved before the main screen starts.
			ed.commit();
		    Intent intent=new Intent(this,RailTimeMain.class);
		    startActivity(intent);
		    
		// With no break, accept continues into this case, so the agreement screen closes after
		// opening the main screen as well as on cancel.
		case R.id.buttoneulcancel:
			finish();
			break;
		}
	}

}

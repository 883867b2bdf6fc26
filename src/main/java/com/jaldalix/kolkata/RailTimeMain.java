/*
 * Shows the home screen, whose image buttons lead to the timetable, a web page, settings and the
 * store listing, with a privacy-policy link and an ad banner. The timetable button goes through
 * RailTimeLauncher, which checks for the database before the search screen opens. The options menu
 * matches RailTime's: a manual-update broadcast, Help and About.
 */
package com.jaldalix.kolkata;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

public class RailTimeMain extends Activity implements OnClickListener {

	AdBanner adBanner;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.railtime);
        
        ImageButton facebook = (ImageButton)this.findViewById(R.id.imageButtonfacebook);
        facebook.setOnClickListener(this);
        
        ImageButton settings = (ImageButton)this.findViewById(R.id.imageButtonSettings);
        settings.setOnClickListener(this);
        
        ImageButton timetable = (ImageButton)this.findViewById(R.id.imageButtontimetable);
        timetable.setOnClickListener(this);

        ImageButton shareapp = (ImageButton)this.findViewById(R.id.imageButtonshare);
        shareapp.setOnClickListener(this);
        
		TextView privacyPolicy = (TextView) findViewById(R.id.textvprivacypolicy);
		privacyPolicy.setClickable(true);
		// 0xFF0000FF is opaque blue in ARGB, used for both the plain text and the link text.
		privacyPolicy.setTextColor(0xFF0000FF);
		privacyPolicy.setLinkTextColor(0xFF0000FF);
		// LinkMovementMethod makes the anchor span produced by Html.fromHtml respond to taps;
		// without it the text shows but does not open.
		privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
		String url = "<a href='http://www.privacy.example/privacypolicies/kolkatasub/privacypolicy.htm'>Privacy Policy</a>";
		privacyPolicy.setText(Html.fromHtml(url));

		
		adBanner = new AdBanner("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
				R.id.linearLayoutrailttime4);
		adBanner.show(this);
        
    }
	
	@Override
	protected void onDestroy() {
		// Destroys the banner created in onCreate; the null check skips a banner that was never
		// assigned.
		super.onDestroy();

		if ( adBanner != null) {
			adBanner.destroy();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.railtimeoptions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.updates:
		{
			Intent downloadIntent = new Intent(Constants.ACTION_MANUAL_CHECK);
			sendBroadcast(downloadIntent);
			return true;
		}

		case R.id.help:

			Intent intent = new Intent(this, Help.class);
			startActivity(intent);
			return true;

		case R.id.about:

			intent = new Intent(this, About.class);
			startActivity(intent);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The timetable button goes through RailTimeLauncher rather than straight to RailTime, so the
	 * database check runs first. Ids not listed are ignored.
	 */
	@Override
	public void onClick(View v) {
	       switch(v.getId() ) {
	                case R.id.imageButtontimetable:
	                                Intent intent = new Intent(this, RailTimeLauncher.class);
	                                 startActivity(intent);
	                                break;
	                case R.id.imageButtonfacebook:
	                                intent = new Intent(this, WebViewActivity.class);
	                                intent.putExtra("CATEGORY", 1);
	                                startActivity(intent);
	                                return;
	                                
	                case R.id.imageButtonSettings: 
	                                intent = new Intent(this, Settings.class);
	                                startActivity(intent);
	                                break;

	                
	                case R.id.imageButtonshare:	                                	                    
                        // The market: scheme asks an installed store app to show this package's
                        // listing.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jaldalix.kolkata")));
	                    return;
	       }

	}

	
}

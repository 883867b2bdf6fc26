/*
 * Shows the route of the train whose number arrives in the TRAINNO extra. Each stop gets a table
 * row with station name, code and time, and a heading gives the train's name, number and running
 * days, with an ad banner below. The screen closes without content when the number is missing or
 * the route query returns no stops or no train info. The database is closed both on that early
 * exit and after the screen is built.
 */
package com.jaldalix.kolkata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class GeneralTrainDetails extends Activity 
{
	AdBanner adBanner;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr3);
		Intent intent=getIntent();
		String trainNo=intent.getStringExtra("TRAINNO");
		
		if(trainNo == null)
		{
			finish();
			return;
		}
		
		DatabaseHelper db = new DatabaseHelper(getApplicationContext());
		
		RouteResult routeDetails = db.getTrainRoute(trainNo, null, false);
		
		ArrayList<StationStop> stopList = routeDetails.stops;
		TrainInfo trainInfo = routeDetails.trainInfo;
		
		
		// Either part missing leaves nothing to show, so the screen finishes and releases the
		// database before returning.
		if(stopList == null || trainInfo == null)
		{
			finish();
			db.database.close();
			return;
		}
		
		TableLayout stopTable = (TableLayout)findViewById(R.id.tableLayoutscr3);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		int len = stopList.size();
		
		for(int k = 0; k < len; k++)
		{
			// Each row is inflated without a parent and then added to the table, so rows appear in
			// the stop order returned by the query.
			TableRow row = (TableRow)inflater.inflate(R.layout.rowstnamenarrival, null);
			TextView stnName = (TextView)row.findViewById(R.id.textViewRowStnStnName);
			TextView stnCode = (TextView)row.findViewById(R.id.textViewRowStnStnCode);
			TextView stnArrival = (TextView)row.findViewById(R.id.textViewRowStnStnArrival);
			
			stnName.setText(stopList.get(k).stationName);
			stnCode.setText(stopList.get(k).stationCode);
			stnArrival.setText(stopList.get(k).time);
			stopTable.addView(row);
		}
		
		TextView heading = (TextView)findViewById(R.id.textViewscr3heading);
		StringBuilder sb = new StringBuilder();
		sb.append(trainInfo.name+","+trainInfo.number+"   Runs on ");
		
		StringBuilder dayShortForm = new StringBuilder();
		
		String separator = "";
		int count = 0;
		
		// runDays is indexed 0 for Sunday through 6 for Saturday. Sunday is always appended first,
		// so it needs no separator. For example, Mon, Wed and Fri give "Mon,Wed,Fri".
		for(int k = 0; k < 7; k++)
		{
			boolean runs = trainInfo.runDays[k];
			
			if(!runs)
				continue;
			
			count++;
			
			switch (k)
			{
				case 0:
					dayShortForm.append("Sun");
					break;
				case 1:
					dayShortForm.append(separator + "Mon");
					break;
				case 2:
					dayShortForm.append(separator + "Tue");
					break;
				case 3:
					dayShortForm.append(separator + "Wed");
					break;
				case 4:
					dayShortForm.append(separator + "Thu");
					break;
				case 5:
					dayShortForm.append(separator + "Fri");
					break;
				case 6:
					dayShortForm.append(separator + "Sat");
					break;
			}
			
			separator = ",";
		}
		
		// All seven flags set give "Runs on all days."; otherwise the list is used, for example
		// Sat only gives "Runs on Sat from starting station."
		if(count == 7)
			sb.append("all days.");
		else
			sb.append(dayShortForm.toString()+" from starting station.");
	
		adBanner = new AdBanner("ca-app-pub-0000000000000000/0000000000", R.id.linearLayoutscr3_2_ad);
		adBanner.load(this);
		
		heading.setText(sb.toString());
		
		db.database.close();
	}
	
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// adBanner stays null when onCreate returned early, before the banner was created.
		if(adBanner != null)
			adBanner.destroy();
	}
}

/*
 * Shows the result of one train search as a table screen in an Android activity. onCreate copies
 * the search inputs from the launching Intent into a SearchState, puts up a progress dialog, and
 * starts a LoadTrainDataTask with this activity as its argument. Each public show method takes one
 * kind of result and first checks it. A null result, empty list or error code leads to a numbered
 * dialog, to handleError or to an early return. Otherwise the method inflates a layout, fills the
 * table rows, writes a heading from searchState, resets searchState and loads an ad banner.
 * Weekday tables share one convention: runDays index 0 is Sunday, and a stop's dayOffset shifts a
 * weekday back to the weekday the train left its origin.
 */
package com.jaldalix.kolkata;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class DayOrWeekView extends Activity
{
	/**
	 * Progress dialog opened in onCreate while the search runs; onStop dismisses it.
	 */
	ProgressDialog loadingDialog;
	
	/**
	 * Holds the parsed search inputs: source, destination, date, train reference, button id and
	 * options. The show methods read it for headings and date filtering, and reset it after each
	 * screen is filled.
	 */
	SearchState searchState = null;
	/**
	 * Looked up by train number in the two passing-train screens; onDestroy closes its database.
	 */
	DatabaseHelper dbHelper;
	AdBanner adBanner;
	
    /**
     * The null checks let the activity be destroyed even when no helper or database was attached.
     * The helper's database is closed before the superclass teardown.
     */
    @Override
	protected void onDestroy() 
	{
		if (dbHelper != null)
		{
			if (dbHelper.database != null)
				dbHelper.database.close();
		}
		
		super.onDestroy();
		
		// Only the banner held in adBanner at this point is destroyed; each loadAd call replaces
		// the field.
		if(adBanner != null)
			adBanner.destroy();
	}
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
    
    /**
     * loadingDialog is assigned in onCreate, so it exists by the time onStop runs. Dismissing it
     * here keeps the dialog from staying up after the activity leaves the screen.
     */
    @Override
	protected void onStop() {
		loadingDialog.dismiss();
		super.onStop();
	}

	/**
	 * Builds the dialog for showDialog ids 1 to 6: 1 or 2 when the train misses the source or
	 * destination, 3 for the wrong direction, 4 for an unavailable date, 5 when no train links the
	 * stations, and 6 when a station has no trains. Any other id still gets a dialog, with buttons
	 * but no message.
	 */
	@Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch(id) 
        {
            case 1:
            {
                builder.setMessage("Train does not pass through Source.");
                break;
            }
            case 2:
            {
                builder.setMessage("Train does not pass through destination.");
                break;
            }
            case 3:
            {
                builder.setMessage("This train runs in the opposite direction.");
                break;
            }
            case 4:
            {
                builder.setMessage("Train service not available for selected date.");
                break;
            }
            case 5:
            {
                builder.setMessage("Train not found between stations.");
                break;
            }
            case 6:
            {
                builder.setMessage("No known trains for the station.");
                break;
            }
        }
        
        // Not cancelable, so the back key or an outside tap cannot close it; the user has to press
        // one of the two buttons.
        builder.setCancelable(false);
        
        // Only the date-unavailable dialog gets its own listener pair; every other id shares the
        // error listeners. Each listener is given this activity.
        if(id == 4)
        {
        	builder.setPositiveButton("Ok", new DateUnavailableOkListener(this));
            builder.setNegativeButton("Cancel", new DateUnavailableCancelListener(this));
        }
        else
        {
        	builder.setPositiveButton("Ok", new ErrorOkListener(this));
            builder.setNegativeButton("Cancel", new ErrorCancelListener(this));
        }
        return builder.create();
    }
	    
    /**
     * Two input modes. A non-empty TR_NAME_FOR_SEARCH extra means a search by train name, and the
     * other extras are then ignored. Otherwise stations, date, train and options are read. In both
     * modes the layout and progress dialog are set up before the task starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        searchState = new SearchState(getApplicationContext());
        
        Intent intent = getIntent();
        
        // Cleared first, so after this block trainNameForSearch is non-null only when the extra is
        // a non-empty string.
        searchState.trainNameForSearch = null;
        
        String trainNameForSearch = intent.getStringExtra("TR_NAME_FOR_SEARCH");
        if((trainNameForSearch != null) && !(trainNameForSearch.equals("")))
        	searchState.trainNameForSearch = trainNameForSearch;
        else
        {
	        //Retrieving Source and destination station / trains from intent
	        searchState.source = null;
	        
	        // A station is built only when both its code extra and its name extra are present;
	        // otherwise source stays null. Destination is not cleared this way, so it keeps
	        // whatever value SearchState started with.
	        String source_st_code = intent.getStringExtra("SRC_ST_CODE");
	        if(source_st_code != null)
	        {
	            String source_st_name = intent.getStringExtra("SRC_ST_NAEM");
	            
	            if(source_st_name != null)
	            {
	            	// -1 is the index used when SRC_INDEX is absent.
	            	int index = intent.getIntExtra("SRC_INDEX", -1);
	            	searchState.source = new Station(source_st_code, source_st_name, index);
	            }
	        }
	        
	        String destination_st_code = intent.getStringExtra("DST_ST_CODE");
	        if(destination_st_code != null)
	        {
	            String destination_st_name = intent.getStringExtra("DST_ST_NAEM");
	            
	            if(destination_st_name != null)
	            {
	            	int dstIndex = intent.getIntExtra("DST_INDEX", -1);
	            	searchState.destination = new Station(destination_st_code, destination_st_name, dstIndex);
	            }
	        }
	        
	        searchState.date = Calendar.getInstance();
	        // A missing DATE_MILLIS yields -1. That sets the date to one millisecond before the
	        // 1970 epoch, not to the current time.
	        searchState.date.setTimeInMillis(intent.getLongExtra("DATE_MILLIS", -1));
	        
	        String trainNo = intent.getStringExtra("TRAIN_NO");
	        String trainName = intent.getStringExtra("TRAIN_NAME");
	        
	        // A missing train number or name becomes an empty string, so the headings that
	        // concatenate trainRef.trainNo never print null.
	        if(trainNo != null)
	            searchState.trainRef.trainNo = trainNo;
	        else
	        	searchState.trainRef.trainNo = "";
	        
	        if(trainName != null)
	        	searchState.trainRef.trainName = trainName;
	        else
	        	searchState.trainRef.trainName = "";
	        
	        // When absent, BTN_ID defaults to -1 and CONSIDER_NEARBY_STATIONS to false.
	        searchState.buttonId = intent.getIntExtra("BTN_ID", -1);
	        searchState.considerNearby = intent.getBooleanExtra("CONSIDER_NEARBY_STATIONS", false);
        }
        
	    setContentView(R.layout.main_relative);
        // This indeterminate progress dialog stays up until onStop dismisses it.
        loadingDialog = ProgressDialog.show(DayOrWeekView.this,"", "Searching, please wait..",true);
        
	    // The task is given this activity as its single argument and starts only after the layout
	    // and dialog are in place.
	    LoadTrainDataTask loadTask = new LoadTrainDataTask();
	    loadTask.execute(DayOrWeekView.this);
    }
	
	/**
	 * Maps the DatabaseHelper codes ERROR_NOT_AT_SOURCE to ERROR_NOT_ON_DATE onto dialogs 1 to 4.
	 * ERROR_NO_TRAIN and any other value show nothing and leave the current layout on screen.
	 */
	private void handleError(int errorCode)
    {
        switch(errorCode)
        {
            case DatabaseHelper.ERROR_NO_TRAIN:
                // nothing to show for this code
                break;
            
            case DatabaseHelper.ERROR_NOT_AT_SOURCE:
            	showDialog(1);
                break;
                
            case DatabaseHelper.ERROR_NOT_AT_DESTINATION:
            	showDialog(2);
                break;
                
            case DatabaseHelper.ERROR_OPPOSITE_DIRECTION:
            	showDialog(3);
                break;
                
            case DatabaseHelper.ERROR_NOT_ON_DATE:
            	showDialog(4);
                break;
        }
    }
	
	/**
	 * Shows a one-line trip summary for a direct train. scr1 is set before any check, so a null
	 * result leaves that layout empty with no dialog. When both indices are found, the text
	 * becomes "From <stop> to <destination>" with both stop times. The destination name comes from
	 * searchState, while the times come from stops.
	 */
	public final void showDirectTrain(RouteResult result)
    {
        setContentView(R.layout.scr1);
        
        if(result == null)
        {
            return;
        }
        
        // The error is handled after scr1 is set, so any dialog appears over the blank
        // direct-train layout.
        if(result.errorCode != 0)
        {
            handleError(result.errorCode);
            return;
        }
        
        TrainInfo trainInfo = result.trainInfo;
        ArrayList<StationStop> stops = result.stops;
        StationStop fromStop = null;
        StationStop toStop = null;
        
        TextView textview = (TextView)findViewById(R.id.textViewscr1);
        // Shows train name, date and weekday. This text stays only when an index is missing,
        // because the route summary below replaces it.
        textview.setText(trainInfo.name + formatDate(searchState.date) + " " + formatWeekday(searchState.date));
        
        StringBuilder sb = new StringBuilder();
        
        // -1 means the search did not locate that stop, and both indices are needed to read two
        // times. Example: fromIndex 2 and toIndex 5 read stops 2 and 5.
        if(result.fromIndex != -1 && result.toIndex != -1)
        {
	        fromStop = stops.get(result.fromIndex);
	        toStop =  stops.get(result.toIndex);
	                
	        textview.setText(sb.append("From ")
							   .append(fromStop.stationName)
							   .append(" to ")
							   .append(searchState.destination.name)
							   .append("\nStarts ")
							   .append(fromStop.stationName)
							   .append(" at ")
							   .append(fromStop.time)
							   .append(" and reaches ")
							   .append(toStop.stationName)
							   .append(" at ")
							   .append(toStop.time)
							   .toString());
			// Reset and ad loading happen only on this success path; the error returns above leave
			// searchState untouched.
			searchState.reset();
			loadAd(R.id.linearLayoutscr1_ad);
        }
        else
        	handleError(DatabaseHelper.ERROR_NO_TRAIN);
    }
	
	/**
	 * Builds a seven-row table, Sunday to Saturday, with the departure time at the from stop and
	 * the arrival time at the to stop for each weekday the train serves. A null result shows
	 * dialog 1. A nonzero errorCode goes to handleError before any layout change, so the earlier
	 * screen stays visible.
	 */
	public final void showTrainSchedule(RouteResult result)
	{
		if(result == null)
        {
			showDialog(1);
            return;
        }
        
        TrainInfo trainInfo = result.trainInfo;
        ArrayList<StationStop> stops = result.stops;
        StationStop fromStop = null;
        
        if(result.errorCode != 0)
        {
            handleError(result.errorCode);
            return;
        }
        
        setContentView(R.layout.scr2);
        
        TextView textview = (TextView)findViewById(R.id.textViewscr2heading);
        TableLayout tableLayout = (TableLayout)findViewById(R.id.tableLayoutscr2);
        LayoutInflater inflater= LayoutInflater.from(this);
        
        TableRow tableRow;
        TextView tdDay;
        TextView tdTrainArr;
        TextView tdTrainReach;
        
        if(result.fromIndex != -1 && result.toIndex != -1)
        {
            fromStop = stops.get(result.fromIndex);
            
	        // n is the weekday at the from stop, 0 for Sunday through 6 for Saturday, matching the
	        // labels set below.
	        for(int n=0; n<7; n++)
	        {
	            tableRow = (TableRow)inflater.inflate(R.layout.rowscr2, null);
	            tdDay = (TextView)tableRow.findViewById(R.id.textViewrowscr2day);
	            tdTrainArr = (TextView)tableRow.findViewById(R.id.textViewrowscr2arr);
	            tdTrainReach = (TextView)tableRow.findViewById(R.id.textViewrowscr2reach);
	            
	            switch(n+1)
	            {
	                case 1:
	                    tdDay.setText("Sunday");
	                    break;
	                case 2:
	                    tdDay.setText("Monday");
	                    break;
	                case 3:
	                    tdDay.setText("Tuesday");
	                    break;
	                case 4:
	                    tdDay.setText("Wednesday");
	                    break;
	                case 5:
	                    tdDay.setText("Thursday");
	                    break;
	                case 6:
	                    tdDay.setText("Friday");
	                    break;
	                case 7:
	                    tdDay.setText("Saturday");
	                    break;
	            }
	            
	            // Shifts back by the days the train has travelled to reach the from stop, which
	            // gives the weekday it left its origin; runDays is indexed by that day. Example:
	            // Monday is n 1, and with dayOffset 2 the result is (7+1-2)%7 = 6. So the Monday
	            // row checks whether the train leaves on Saturday. The value stays non-negative
	            // while dayOffset is at most 7.
	            int originDay = (7 + n - fromStop.dayOffset) % 7;
	            
	            // Days the train does not run show red "No Serv" in both cells. Running days show
	            // the same two times on every row, since the times do not vary by day.
	            if(trainInfo.runDays[originDay] == false)
	            {
	                tdTrainArr.setTextColor(Color.RED);
	                tdTrainArr.setText("No Serv");
	                
	                tdTrainReach.setTextColor(Color.RED);
	                tdTrainReach.setText("No Serv");
	            }
	            else
	            {
	                tdTrainArr.setText(fromStop.time);
	                tdTrainReach.setText(stops.get(result.toIndex).time);
	            }
	            
	            tableLayout.addView(tableRow);
	        }
	                
			// The heading takes the train number from searchState, which came from the Intent, and
			// the name from the result.
			String p1 = searchState.trainRef.trainNo + " " + trainInfo.name + "\n"; 
			String p2 = fromStop.stationName + " To " + stops.get(result.toIndex).stationName;
	        textview.setText(p1 + p2);
	        
	        searchState.reset();
	        loadAd(R.id.linearlayoutscr2_ad);
        }
        else
        	handleError(DatabaseHelper.ERROR_NO_TRAIN);
	}
	
	/**
	 * Lists stops in route order. With a from stop, it lists that stop through the end of the
	 * route. Without one, it lists the start of the route through the to stop, inclusive. Both
	 * loops fill the same three-column row layout.
	 */
	public final void showStationTimetable(RouteResult result)
	{
		if(result == null)
        {
			showDialog(1);
            return;
        }
		
        TrainInfo trainInfo = result.trainInfo;
        ArrayList<StationStop> stops = result.stops;

        
        if(result.errorCode != 0)
        {
            handleError(result.errorCode);
            return;
        }
        
        setContentView(R.layout.scr3);
        
        TextView textview = (TextView)findViewById(R.id.textViewscr3heading);
        
        StationStop fromStop = null;
        if(result.fromIndex != -1)
        	fromStop = stops.get(result.fromIndex);
        
        TableLayout tableLayout = (TableLayout)findViewById(R.id.tableLayoutscr3);
        LayoutInflater inflater= LayoutInflater.from(this);
        
        if(fromStop != null)
        {
            for(int n=result.fromIndex; n<stops.size(); n++)
            {
                TableRow tableRow=(TableRow)inflater.inflate(R.layout.rowstnamenarrival, null);
                TextView stnName=(TextView)tableRow.findViewById(R.id.textViewRowStnStnName);
                TextView stnCode=(TextView)tableRow.findViewById(R.id.textViewRowStnStnCode);
                TextView stnArrival=(TextView)tableRow.findViewById(R.id.textViewRowStnStnArrival);
                
                stnName.setText(stops.get(n).stationName);
                stnCode.setText(stops.get(n).stationCode);
                stnArrival.setText(stops.get(n).time);
                
                tableLayout.addView(tableRow);
            }
        }
        else
        {
            // Reached when fromIndex is -1. If toIndex is also -1, the loop runs zero times and
            // the table stays empty, but the heading and ad are still shown.
            for(int n=0; n<=result.toIndex; n++)
            {
                TableRow tableRow=(TableRow)inflater.inflate(R.layout.rowstnamenarrival, null);
                TextView stnName=(TextView)tableRow.findViewById(R.id.textViewRowStnStnName);
                TextView stnCode=(TextView)tableRow.findViewById(R.id.textViewRowStnStnCode);
                TextView stnArrival=(TextView)tableRow.findViewById(R.id.textViewRowStnStnArrival);
                
                stnName.setText(stops.get(n).stationName);
                stnCode.setText(stops.get(n).stationCode);
                stnArrival.setText(stops.get(n).time);
                
                tableLayout.addView(tableRow);
            }

        }
        // Set after the rows are added. Unlike the schedule screen, both number and name come from
        // the result here.
        textview.setText(trainInfo.number  + "," + trainInfo.name + "\n" + formatDate(searchState.date) +  "   " + formatWeekday(searchState.date)); 
        
        searchState.reset();
        loadAd(R.id.linearLayoutscr3_2_ad);
	}
	
	/**
	 * Shows one stop's time for each weekday and marks the days the train does not serve. The stop
	 * is the from stop when found, otherwise the to stop.
	 */
	public final void showStopTimes(RouteResult result)
	{
		if(result == null)
        {
			showDialog(1);
            return;
        }
        
        if(result.errorCode != 0)
        {
            handleError(result.errorCode);
            return;
        }
        
        TrainInfo trainInfo = result.trainInfo;
        ArrayList<StationStop> stops = result.stops;
        StationStop stop = null;
        
        if(result.fromIndex != -1)
        	stop = stops.get(result.fromIndex);
       	else
        	stop = stops.get(result.toIndex);
        
        setContentView(R.layout.scr4);
        
        TextView textview = (TextView)findViewById(R.id.textViewscr4heading);
        
        
        TableLayout tableLayout = (TableLayout)findViewById(R.id.tableLayoutscr4);
        LayoutInflater inflater= LayoutInflater.from(this);
        TableRow tableRow;
        TextView day;
        TextView arrival;
        
        for(int n=0; n<7; n++)
        {
            tableRow=(TableRow)inflater.inflate(R.layout.rowscr4, null);
            day=(TextView)tableRow.findViewById(R.id.textViewrowscr4day);
            arrival=(TextView)tableRow.findViewById(R.id.textViewrowscr4arr);
            
            switch(n+1)
            {
                case 1:
                    day.setText("Sunday");
                    break;
                case 2:
                    day.setText("Monday");
                    break;
                case 3:
                    day.setText("Tuesday");
                    break;
                case 4:
                    day.setText("Wednesday");
                    break;
                case 5:
                    day.setText("Thursday");
                    break;
                case 6:
                    day.setText("Friday");
                    break;
                case 7:
                    day.setText("Saturday");
                    break;
            }
            
            // Same origin-day shift as the schedule screen. Example: n 0 (Sunday) with dayOffset 1
            // gives (7+0-1)%7 = 6, so the Sunday row shows a time only if the train leaves its
            // origin on Saturday.
            int originDay = ( 7 + n - stop.dayOffset ) % 7;
            
            if(trainInfo.runDays[originDay] == false)
            {
                arrival.setTextColor(Color.RED);
                arrival.setText("No Serv");
            }
            else
                arrival.setText(stop.time);
            
            tableLayout.addView(tableRow);
        }
        
        String p = searchState.trainRef.trainNo + ", " + trainInfo.name + "\n";
        textview.setText(p + stop.stationName);
        
        searchState.reset();
        loadAd(R.id.linearLayoutscr4_2_ad);
	}
	
	/**
	 * Lists every stop in the result with no index filtering. It reuses the scr3 layout and the ad
	 * container that showStationTimetable also uses.
	 */
	public final void showStationTrains(RouteResult result)
	{
		if(result == null)
        {
			showDialog(1);
            return;
        }
		
        TrainInfo trainInfo = result.trainInfo;
        ArrayList<StationStop> stops = result.stops;
        
        
        if(result.errorCode != 0)
        {
            handleError(result.errorCode);
            return;
        }
        
        setContentView(R.layout.scr3);
        
        TextView textview = (TextView)findViewById(R.id.textViewscr3heading);
        
        TableLayout tableLayout = (TableLayout)findViewById(R.id.tableLayoutscr3);
        LayoutInflater inflater= LayoutInflater.from(this);
        TableRow tableRow;
        TextView stnname;
        TextView stncode;
        TextView stnarrival;
        
        for(int n=0; n<stops.size(); n++)
        {
            tableRow=(TableRow)inflater.inflate(R.layout.rowstnamenarrival, null);
            stnname=(TextView)tableRow.findViewById(R.id.textViewRowStnStnName);
            stncode=(TextView)tableRow.findViewById(R.id.textViewRowStnStnCode);
            stnarrival=(TextView)tableRow.findViewById(R.id.textViewRowStnStnArrival);
                    
            stnname.setText(stops.get(n).stationName);
            stncode.setText(stops.get(n).stationCode);
            stnarrival.setText(stops.get(n).time);
            
            tableLayout.addView(tableRow);
        }
        textview.setText(trainInfo.number  + "," + trainInfo.name + "\n" + formatDate(searchState.date) +  "   " + formatWeekday(searchState.date)); 
        
        searchState.reset();
        loadAd(R.id.linearLayoutscr3_2_ad);
	}
	
	/**
	 * Shows Yes or No for each weekday straight from runDays, with no dayOffset shift, so the days
	 * are those on which the train leaves its origin. A null result closes the activity instead of
	 * showing a dialog, and errorCode is not consulted.
	 */
	public final void showWeeklyRuns(RouteResult result)
	{
		if(result == null)
        {
        	finish();
            return;
        }
		
        TrainInfo trainInfo = result.trainInfo;
        
        setContentView(R.layout.scr6);
        
        TextView textview = (TextView)findViewById(R.id.textViewscr6heading);
        
        
        TableLayout tableLayout = (TableLayout)findViewById(R.id.tableLayoutscr6);
        LayoutInflater inflater= LayoutInflater.from(this);
        TableRow tableRow;
        TextView day;
        TextView runs;
        
        for(int n=0; n<7; n++)
        {
            tableRow=(TableRow)inflater.inflate(R.layout.rowscr6, null);
            day=(TextView)tableRow.findViewById(R.id.textViewrowscr6day);
            runs=(TextView)tableRow.findViewById(R.id.textViewrowscr6runs);
            
            switch(n+1)
            {
                case 1:
                    day.setText("Sunday");
                    break;
                case 2:
                    day.setText("Monday");
                    break;
                case 3:
                    day.setText("Tuesday");
                    break;
                case 4:
                    day.setText("Wednesday");
                    break;
                case 5:
                    day.setText("Thursday");
                    break;
                case 6:
                    day.setText("Friday");
                    break;
                case 7:
                    day.setText("Saturday");
                    break;
            }
            
            // runDays[n] is read directly with n 0 as Sunday; the shifted lookups in the other
            // methods use the same indexing.
            if(trainInfo.runDays[n])
                runs.setText("Yes");
            else
                runs.setText("No");
            
            tableLayout.addView(tableRow);
        }
        
        String p = searchState.trainRef.trainNo + ", " + trainInfo.name;
        textview.setText(p);
        
        searchState.reset();    
        loadAd(R.id.linearLayoutscr6_2_ad);
	}
	
	/**
	 * Lists the trains between the searched stations that run on the searched date, sorted by time
	 * at the source. Dialog 5 covers a null result, a null match list, and the case where no match
	 * runs that day. Error codes go to handleError.
	 */
	public final void showTrainListResult(TrainListResult result)
	{
		if(result == null)
        {
            showDialog(5);
            return;
        }
        
        if(result.errorCode != 0)
        {
            handleError(result.errorCode);
            return;
        }
        
        ArrayList<TrainMatch> trainMatches = result.matches;
        
        if(trainMatches == null)
        {
            showDialog(5);
            return;
        }

        setContentView(R.layout.scr7);
        
        TextView textview = (TextView)findViewById(R.id.textViewscr7heading);
        
        TableLayout tableLayout;
        TableRow tableRow;
        TextView trName;
        TextView trNo;
        TextView trSrc;
        TextView trDest;
        TrainInfo trainInfo;
        
        tableLayout = (TableLayout)findViewById(R.id.tableLayoutscr7);
        LayoutInflater inflater= LayoutInflater.from(this);
        int trainFoundCount = 0;
        TrainRowClickListener trainRowListener = new TrainRowClickListener(DayOrWeekView.this);
        for(TrainMatch train : trainMatches)
        {
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, one higher than the
            // 0-based index used by runDays.
            int dayOfWeek = searchState.date.get(Calendar.DAY_OF_WEEK);
            int dayOffset = train.dayOffset;
            trainInfo = train.train;
            
            // Adding 6 both removes the extra 1 from DAY_OF_WEEK and adds 7 to stay non-negative.
            // Example: Tuesday is 3, and with dayOffset 1 the index is (6+3-1)%7 = 1. So the train
            // must leave its origin on Monday to be at the source on Tuesday. The value stays
            // non-negative while dayOffset is at most 7.
            int originDay = (6 + dayOfWeek - dayOffset) % 7;
            
            // Matches that do not run that day add no row and are not counted in trainFoundCount,
            // which is also the bound of the sort loop.
            if(trainInfo.runDays[originDay])
            {
                trainFoundCount++;
                
                tableRow= (TableRow)inflater.inflate(R.layout.rowscr7, null);
                trName = (TextView)tableRow.findViewById(R.id.textViewrowscr7trnName);
                trNo = (TextView)tableRow.findViewById(R.id.textViewrowscr7trnNo);
                trSrc = (TextView)tableRow.findViewById(R.id.textViewrowscr7arrival);
                trDest = (TextView)tableRow.findViewById(R.id.textViewrowscr7reach);
                trName.setText(trainInfo.name);
                trNo.setText(trainInfo.number);
                trSrc.setText(train.arrival);
                
                //register an onclick event for the rows in the table layout
                tableRow.setTag(trainInfo.number);
                // One listener instance is shared by every row; only the tag, set to the train
                // number, differs between rows.
                tableRow.setOnClickListener(trainRowListener);
                
                trDest.setText("   " + train.reach); 
                
              //sort according to source arrival time and insert the row at the right place in tablelayout
                
                TextView arrivalCell;
                int i = 1;
                boolean rowInserted = false;
                
                // Insertion sort into the table. trainFoundCount already counts this row, so the
                // loop visits indices 1 to trainFoundCount-1: one per row added earlier, when the
                // table holds one leading child before them. Child 0 is never compared, and
                // nothing is inserted before it. Index 2 of each row is read as its time cell.
                for(i = 1; i < trainFoundCount; i++ )
                {
                	arrivalCell = (TextView)((TableRow)tableLayout.getChildAt(i)).getChildAt(2);
                	// The comparison is on strings, so it matches clock order only when all times
                	// share a fixed-width form such as zero-padded HH:MM. Example: with rows at
                	// 08:15 and 10:30, a new 09:00 passes index 1 and is inserted at index 2. The
                	// strict > puts a new row after existing rows with the same time.
                	if(arrivalCell.getText().toString().compareTo(train.arrival) > 0)
                	{
                		tableLayout.addView(tableRow, i);
                		rowInserted = true;
                		break;
                	}
                }
                // No later time was found, so the row is appended at the end.
                if((!rowInserted))
                {
                	tableLayout.addView(tableRow);
                }
            }
        }
        
        // Checked after the loop, so when no match runs that day the empty table stays behind
        // dialog 5 and searchState is not reset.
        if(trainFoundCount == 0)
        {
            showDialog(5);
            return;
        }
        
        // Requires searchState.source and searchState.destination to be non-null.
        String p1 = "From " + searchState.source.name + " To " + searchState.destination.name + "\n";
        textview.setText(p1 + formatDate(searchState.date) +  "   " + formatWeekday(searchState.date));
        
        searchState.reset();
        
        loadAd(R.id.linearLayoutscr7_2_ad);
	}
	
	/**
	 * Lists every match between the stations, without filtering by date, with a Y or N column for
	 * each weekday and rows sorted by time. result must be non-null, since matches is read before
	 * any check. errorCode is checked only after matches is found to be non-null.
	 */
	public final void showTrainsBetween(TrainListResult result)
	{
		ArrayList<TrainMatch> trainMatches = result.matches;
		if(trainMatches == null)
        {
            showDialog(5);
            return;
        }
		
        
        if(result.errorCode != 0)
        {
            handleError(result.errorCode);
            return;
        }
        

        setContentView(R.layout.scr8);
        
        TextView textview = (TextView)findViewById(R.id.textViewscr8heading);
        
        TableLayout tableLayout;
        TableRow tableRow;
        
        TextView trNo;
        TextView trName;
        TextView trSrc;
        TextView trDest;
        TextView dayCell;
        
        TrainInfo trainInfo;
        
        tableLayout = (TableLayout)findViewById(R.id.tableLayoutscr8);
        LayoutInflater inflater= LayoutInflater.from(this);
        
        int trainFoundCount = 0;
        TrainRowClickListener trainRowListener = new TrainRowClickListener(DayOrWeekView.this);
        for(TrainMatch train: trainMatches )
        {
            // Every match is counted, so trainFoundCount equals the number of rows added so far
            // and is zero after the loop only for an empty list.
            trainFoundCount++;

            trainInfo = train.train;
            tableRow= (TableRow)inflater.inflate(R.layout.rowscr8, null);
            trNo = (TextView)tableRow.findViewById(R.id.textViewrowscr8TrNo);
            
            trName = (TextView)tableRow.findViewById(R.id.textViewrowscr8TrName);
            trSrc = (TextView)tableRow.findViewById(R.id.textViewrowscr8arr);
            trDest = (TextView)tableRow.findViewById(R.id.textViewrowscr8reach);
            trNo.setText(trainInfo.number);
            trName.setText(trainInfo.name);
            trSrc.setText(train.arrival);
            trDest.setText(train.reach); 
            
            //register an onclick event for the rows in the table layout
            tableRow.setTag(trainInfo.number);
            tableRow.setOnClickListener(trainRowListener);
            
            // Maps column positions 0 to 6 to the seven day-cell ids in the row layout. The array
            // is rebuilt with the same values for each row.
            int days[] = {0,0,0,0,0,0,0};
            days[0]= R.id.textViewscr8rowd1;
            days[1]= R.id.textViewscr8rowd2;
            days[2]= R.id.textViewscr8rowd3;
            days[3]= R.id.textViewscr8rowd4;
            days[4]= R.id.textViewscr8rowd5;
            days[5]= R.id.textViewscr8rowd6;
            days[6]= R.id.textViewscr8rowd7;
            
            for(int x=0; x<7; x++)
            {
                dayCell = (TextView)tableRow.findViewById(days[x]);
                
                // Column x is the weekday at the source, 0 for Sunday, and the shift finds the
                // origin weekday as in the other tables. Example: x 2 (Tuesday) with dayOffset 1
                // gives (7+2-1)%7 = 1, Monday.
                int originDay = (7 + x - train.dayOffset) % 7;
                
                if(trainInfo.runDays[(originDay)])
                    dayCell.setText(" Y");
                else
                {
                    dayCell.setTextColor(Color.RED);
                    dayCell.setText(" N");
                }
            }
            
            int i = 1;
            boolean rowInserted = false;
            // Same insertion by time text as in showTrainListResult, bounded by the running count
            // that already includes this row.
            for(i = 1; i < trainFoundCount; i++ )
            {
            	TextView arrivalCell = (TextView)((TableRow)tableLayout.getChildAt(i)).getChildAt(2);
            	if(arrivalCell.getText().toString().compareTo(train.arrival) > 0)
            	{
            		tableLayout.addView(tableRow, i);
            		rowInserted = true;
            		break;
            	}
            }
            if((!rowInserted))
            {
            	tableLayout.addView(tableRow);
            }
        }
        
        if(trainFoundCount == 0)
        {
            showDialog(5);
            return;
        }
        
        // The heading holds only the station names, with no date, because the rows are not
        // filtered by date.
        String p = "From " + searchState.source.name + " To " + searchState.destination.name + "\n";
        textview.setText(p);
        
        searchState.reset();
        
        loadAd(R.id.linearLayoutscr8_2_ad);
	}
	
	/**
	 * Lists the trains that stop at the source station on the searched date, sorted by their time
	 * there. Each stop's trainNo is looked up through dbHelper, and stops whose train is not found
	 * are skipped. Dialog 6 is shown when the list is null or empty, or when no found train runs
	 * that day.
	 */
	public final void showPassingTrains(ArrayList<StationStop> trainStopList)
	{
        if(trainStopList == null || trainStopList.size() == 0)
        {
            showDialog(6);
            return;
        }
        
        TrainInfo tr = null;
        TrainRowClickListener trainRowListener = new TrainRowClickListener(DayOrWeekView.this);
       
        setContentView(R.layout.scr9);
        
        TextView textview = (TextView)findViewById(R.id.textViewscr9heading);
        
        
        TableLayout tableLayout;
        TableRow tableRow;
        TextView trnName;
        TextView trnNo;
        TextView arr;
        
        tableLayout = (TableLayout)findViewById(R.id.tableLayoutscr9);
        LayoutInflater inflater= LayoutInflater.from(this);
        int trainFoundCount = 0;
        for(int n=0; n<trainStopList.size(); n++)
        {
            tr = dbHelper.findTrain(trainStopList.get(n).trainNo);
            if(tr != null)
            {
                // Same shift as 6+DAY_OF_WEEK-dayOffset in showTrainListResult, done in steps.
                // Example: Saturday is 7, and with dayOffset 2 the steps give 7-2+6 = 11 and 11%7
                // = 4. So the train must leave its origin on Thursday.
                int d = searchState.date.get(Calendar.DAY_OF_WEEK) - trainStopList.get(n).dayOffset;
                
                d += 6;
                d = d % 7;
                
                if(tr.runDays[d])
                {
                    trainFoundCount++;
                    tableRow=(TableRow)inflater.inflate(R.layout.rowscr9, null);
                    trnName = (TextView)tableRow.findViewById(R.id.textViewrowscr9TrainName);
                    trnNo = (TextView)tableRow.findViewById(R.id.textViewrowscr9TrainNo);
                    arr = (TextView)tableRow.findViewById(R.id.textViewrowScr9Arrival);
                    
                    trnName.setText(tr.name);
                    trnNo.setText(tr.number);
                    arr.setText(trainStopList.get(n).time);
                    
                    //register an onclick event for the rows in the table layout
                    tableRow.setTag(tr.number);
                    tableRow.setOnClickListener(trainRowListener);
                    
                    int i = 1;
                    boolean rowInserted = false;
                    // Insertion by the stop's time string, with the same bound and ordering rules
                    // as in showTrainListResult.
                    for(i = 1; i < trainFoundCount; i++ )
                	{
                		TextView arrivalCell = (TextView)((TableRow)tableLayout.getChildAt(i)).getChildAt(2);
                		if(arrivalCell.getText().toString().compareTo(trainStopList.get(n).time) > 0)
                		{
                			tableLayout.addView(tableRow, i);
                			rowInserted = true;
                			break;
                		}
                	}
                	if((!rowInserted))
                	{
                		tableLayout.addView(tableRow);
                	}
                }
            }
        }
        
        if(trainFoundCount == 0)
        {
            showDialog(6);
            return;
        }
        
        // Uses only searchState.source, which must be non-null.
        String p = searchState.source.name + " Passing by trains";
        textview.setText(p + "\n" + formatDate(searchState.date) +  "   " + formatWeekday(searchState.date));
        
        searchState.reset();
        loadAd(R.id.linearLayoutscr9_2_ad);
	}
	
	/**
	 * Lists every train that stops at the source, without a date filter, with a Y or N cell per
	 * weekday and rows sorted by time at the station. Unlike showPassingTrains, there is no check
	 * for zero rows after the loop. If no train number is found, the heading and an empty table
	 * are shown.
	 */
	public final void showPassingTrainsByDay(ArrayList<StationStop> trainStopList)
	{
        if(trainStopList == null || trainStopList.size() == 0)
        {
            showDialog(6);
            return;
        }
        
        int d = 0;
        TrainInfo tr = null;
        
        TrainRowClickListener trainRowListener = new TrainRowClickListener(DayOrWeekView.this);
        
        setContentView(R.layout.scr10); 
        
        TextView textview = (TextView)findViewById(R.id.textViewscr10heading);
        
        TableLayout tableLayout;
        TableRow tableRow;
        TextView day;
        TextView trName;
        TextView trNo;
        TextView arr;
        
        // Maps column position k, 0 for Sunday, to the seven day-cell ids of rowscr10.
        int days[] = {0,0,0,0,0,0,0};
        days[0] = R.id.textViewrowscr10day1;
        days[1] = R.id.textViewrowscr10day2;
        days[2] = R.id.textViewrowscr10day3;
        days[3] = R.id.textViewrowscr10day4;
        days[4] = R.id.textViewrowscr10day5;
        days[5] = R.id.textViewrowscr10day6;
        days[6] = R.id.textViewrowscr10day7;
        
        tableLayout = (TableLayout)findViewById(R.id.tableLayoutscr10);
        LayoutInflater inflater= LayoutInflater.from(this);
        
        for(int n=0; n<trainStopList.size(); n++)
        {
            tr = dbHelper.findTrain(trainStopList.get(n).trainNo);
            if(tr != null)
            {
                tableRow= (TableRow)inflater.inflate(R.layout.rowscr10, null);
                
                trNo = (TextView)tableRow.findViewById(R.id.textViewrowscr10Trno);
                trName = (TextView)tableRow.findViewById(R.id.textViewrowscr10TrName);
                arr = (TextView)tableRow.findViewById(R.id.textViewrowscr10arr);
                trNo.setText(tr.number);
                trName.setText(tr.name);
                arr.setText(trainStopList.get(n).time);
                
                //register an onclick event for the rows in the table layout
                tableRow.setTag(tr.number);
                tableRow.setOnClickListener(trainRowListener);
                
                int originDay = -1;
                
                for(int k=0; k<7; k++)
                {
                    day = (TextView)tableRow.findViewById(days[k]);
                    
                    // Same shift for each day column: k is the weekday at this station and originDay
                    // is the origin day. The added 7 keeps it non-negative for dayOffset up to 7.
                    d = k - trainStopList.get(n).dayOffset;
                    d += 7;
                    
                    originDay = d % 7;
                    if(tr.runDays[originDay])
                    	day.setText("Y");
                    else
                    {
                        day.setTextColor(Color.RED);
                        day.setText("N");
                    }
                }
                
              //sort according to source arrival time and insert the row at the right place in tablelayout
                
                int i = 1;
                boolean rowInserted = false;
                // Bounded by the table's current child count, which includes any leading child.
                // The new row has not been added yet, so every existing row from index 1 onward is
                // compared.
                for(i = 1; i < tableLayout.getChildCount(); i++ )
                {
                	TextView arrivalCell = (TextView)((TableRow)tableLayout.getChildAt(i)).getChildAt(2);
                	if(arrivalCell.getText().toString().compareTo(trainStopList.get(n).time) > 0)
                	{
                		tableLayout.addView(tableRow, i);
                		rowInserted = true;
                		break;
                	}
                }
                if((!rowInserted))
                {
                	tableLayout.addView(tableRow);
                }
            }
        }
        
        // The heading has no date because the rows here are not filtered by date.
        String p = searchState.source.name + " Passing by trains";
        textview.setText(p);
        
        searchState.reset();
        loadAd(R.id.linearLayoutscr10_2_ad);
	}
	
	/**
	 * id is the container for the banner. Each success path passes a container from the layout it
	 * has just set, so that container must exist in the current layout.
	 */
	private void loadAd(int id)
    {
    	// Each call creates a new banner in the given container and overwrites adBanner.
    	adBanner = new AdBanner("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", id);
    	adBanner.show(this);
    }
	
	/**
	 * Returns the day of month without padding, a space and a three-letter English month; for
	 * example, 5 March gives "5 Mar". Fields are read from the given Calendar in its own time
	 * zone.
	 */
	private static String formatDate(Calendar d)
    {
        StringBuilder date = new StringBuilder();
        date.append(String.valueOf(d.get(Calendar.DAY_OF_MONTH)));
        date.append(" ");
        switch(d.get(Calendar.MONTH))
        {
            case Calendar.JANUARY:
                date.append("Jan");
                break;
            case Calendar.FEBRUARY:
                date.append("Feb");
                break;
            case Calendar.MARCH:
                date.append("Mar");
                break;
            case Calendar.APRIL:
                date.append("Apr");
                break;
            case Calendar.MAY:
                date.append("May");
                break;
            case Calendar.JUNE:
                date.append("Jun");
                break;
            case Calendar.JULY:
                date.append("Jul");
                break;
            case Calendar.AUGUST:
                date.append("Aug");
                break;
            case Calendar.SEPTEMBER:
                date.append("Sep");
                break;
            case Calendar.OCTOBER:
                date.append("Oct");
                break;
            case Calendar.NOVEMBER:
                date.append("Nov");
                break;
            case Calendar.DECEMBER:
                date.append("Dec");
                break;
        }
        return date.toString();
    }
    
    /**
     * Maps DAY_OF_WEEK to an English day name.
     */
    private static String formatWeekday(Calendar d)
    {
        switch(d.get(Calendar.DAY_OF_WEEK))
        {
            case Calendar.SUNDAY:
                return "Sunday";
            case Calendar.MONDAY:
                return "Monday";
            case Calendar.TUESDAY:
                return "Tuesday";
            case Calendar.WEDNESDAY:
                return "Wednesday";
            case Calendar.THURSDAY:
                return "Thursday";
            case Calendar.FRIDAY:
                return "Friday";
            case Calendar.SATURDAY:
                return "Saturday";
        }
        // Returned only for a value outside Sunday to Saturday.
        return "";
    }

   
}

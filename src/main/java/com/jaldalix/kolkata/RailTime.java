/*
 * Runs the train search screen. The user fills in source, destination, train number and a date,
 * and either search button turns those fields into a SearchState that is written into an Intent
 * for DayOrWeekView. onCreate wires the views and prefills the fields from RecentSearches in the
 * "code-name" and "number:name" shapes that buildSearchQuery later splits. It also attaches the
 * suggestion adapters and text watchers. Each check that fails in buildSearchQuery shows a
 * numbered dialog built by onCreateDialog and returns null, so onClick starts a search only for a
 * complete state. The DatabaseHelper and the receiver set up in onCreate are released in
 * onDestroy.
 */
package com.jaldalix.kolkata;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;

import com.jaldalix.kolkata.Utilities.StationSuggestAdapter;
import com.jaldalix.kolkata.Utilities.StationTextWatcher;
import com.jaldalix.kolkata.Utilities.TrainNoTextWatcher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RailTime extends Activity  implements OnClickListener,OnFocusChangeListener{

	AutoCompleteTextView srcNameField;
	AutoCompleteTextView destField;
	AutoCompleteTextView trainNoField;
	EditText dateField;
	/**
	 * Holds the station labels for the pick dialogs; it is rebuilt from a database lookup each
	 * time dialog 6 or 7 is created or prepared.
	 */
	CharSequence[] stationChoices;
	/**
	 * Created in onCreate and used for the station and train checks; its database handle is closed
	 * in onDestroy.
	 */
	private DatabaseHelper stationDatabase;
	
	/**
	 * One adapter instance is shared by the source and destination fields.
	 */
	StationSuggestAdapter stationAdapter;
	private DialogInterface.OnClickListener srcStationPickListener;
	private DialogInterface.OnClickListener destStationPickListener;



	/**
	 * Registered for the download-complete action in onCreate and unregistered in onDestroy, so
	 * the two calls must stay paired.
	 */
	DownloadHandlerReceiver downloadReceiver;

	AdBanner adBanner;

	/**
	 * Id 6 builds a station pick list for the source text, 7 does the same for the destination
	 * text, and 9 builds a date picker. Every other id becomes a message dialog with Ok and Cancel
	 * through the second switch, and so does 6 or 7 when no station matches.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case 6:
		case 7:
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Pick Station");
			
			EditText editText = null;
			final String name;
			if ( id == 6 ) {
				editText = srcNameField;
			} else {
				editText = destField;
			}
			
			name = editText.getText().toString();
			
			ArrayList<Object> matchingStations = stationDatabase.findStations(name);
			if ( matchingStations == null || matchingStations.size() <= 0) {
				// Leaving the switch falls through to the message builder, where ids 6 and 7 get
				// the "No station found" text.
				break;
			}
			
			stationChoices = new CharSequence[matchingStations.size()];
			stationChoices = matchingStations.toArray(stationChoices);

			ListAdapter adapter = new ArrayAdapter<CharSequence>(this,
					android.R.layout.simple_list_item_single_choice, stationChoices);

			if ( id == 6 ) {
				builder.setAdapter(adapter, srcStationPickListener);
			}else {
				builder.setAdapter(adapter, destStationPickListener);
			}

			
			AlertDialog alertDialog = builder.create();
			return alertDialog;
		} 
		case 9: {
	        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy");
	        String currDateText = dateField.getText().toString();
	        try {
	            Date currDate = sdf.parse(currDateText);
	            
	        	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerListener(this);        
	            // Date.getYear counts from 1900, so 1900 is added back; getMonth is zero-based, as
	            // DatePickerDialog expects; getDate is the day of the month.
	            return new DatePickerDialog(this, mDateSetListener, currDate.getYear() + 1900, currDate.getMonth(), currDate.getDate());
	        }catch( ParseException pe) {
	        	// An unparsable date yields no dialog; onClick checks the same pattern first and
	        	// shows dialog 8 instead.
	        	return null;
	        }
		}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch(id) {
		case 1:
			builder.setMessage("Train no not in current database.");
			break;
		case 2:
			builder.setMessage("Please provide date range within 3 months.");
			break;
		case 3:
			builder.setMessage("Please check source station name.");
			break;
		case 4:
			builder.setMessage("Please check destination station name.");
			break;
		case 5:
			builder.setMessage("Please provide one of\n"
					+ "  1. " +"Source" +"\n"
					+ "  2. " +"Destination" +" or\n"
					+ "  3. " +"Train number");
			break;
		case 6:
		case 7: 
			builder.setMessage("No station found with this name.");			
			break;
		case 8: {
			builder.setMessage("Please correct the date in the format dd/MMM/yyy");
			break;
		}
		}

		// The dialog is not cancelable, so it closes only through Ok or Cancel, whose listeners
		// are given this activity.
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", new PositiveClickListener(this));

		builder.setNegativeButton("Cancel", new NegativeClickListener(this));

		return builder.create();
	}

	/**
	 * showDialog reuses a dialog once it is created, so for ids 6 and 7 the list adapter is
	 * replaced with a fresh lookup of the field's current text. A null dialog, which case 9
	 * returns for a bad date, is skipped.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if ( dialog == null) {
			return;
		}
		
		if ( id == 6 || id == 7) {			
			AlertDialog adialog = (AlertDialog)dialog;
			EditText editText = null;
			final String name;
			if ( id == 6 ) {
				editText = srcNameField;
			} else {
				editText = destField;
			}
			
			name = editText.getText().toString();

			ArrayList<Object> matchingStations = stationDatabase.findStations(name);
			// With no match, the list from the earlier lookup stays in place.
			if ( matchingStations != null && matchingStations.size() > 0) {
				stationChoices = new CharSequence[matchingStations.size()];
				stationChoices = matchingStations.toArray(stationChoices);
				ListAdapter adapter = new ArrayAdapter<CharSequence>(this,
						android.R.layout.simple_list_item_single_choice, stationChoices);
				
				adialog.getListView().setAdapter(adapter);
			}
		}

		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.railtimeoptions, menu);
		return true;
	}

	/**
	 * Updates sends a manual-check broadcast rather than opening a screen; Help and About open
	 * their activities; other items go to the superclass.
	 */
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main_relative);		
		
		stationDatabase = new DatabaseHelper(this.getApplicationContext());

		downloadReceiver = new DownloadHandlerReceiver();
		final IntentFilter filter = new IntentFilter(Constants.ACTION_DATA_DOWNLOAD_COMPLETE);
		this.registerReceiver(downloadReceiver, filter);

		Button trainsForWeekB = (Button)this.findViewById(R.id.buttonmain_relativetrainforweek);
		Button trainsForDayB = (Button)this.findViewById(R.id.buttonmain_relativetrainforday);
		ImageButton exchange = (ImageButton)this.findViewById(R.id.imageButtonmain_relativeexchange);

		trainsForWeekB.setOnClickListener(this);
		trainsForDayB.setOnClickListener(this);	
		exchange.setOnClickListener(this);

		srcNameField = (AutoCompleteTextView)this.findViewById(R.id.editTextmain_relativesrcname);
		destField = (AutoCompleteTextView)this.findViewById(R.id.editTextmain_relativedest);
		trainNoField = (AutoCompleteTextView)this.findViewById(R.id.editTextmain_relativetrainno);
		dateField = (EditText)this.findViewById(R.id.editTextmain_relativedate);
		
	    // Uses the dd/MMM/yyyy pattern that onClick, onCreateDialog and buildSearchQuery parse, so
	    // the default text matches their check.
	    final String today = DateFormat.format("dd/MMM/yyyy", new Date()).toString();
	    dateField.setText(today);
		
		RecentSearches recentSearches = RecentSearches.getInstance(getApplicationContext());
		Station recentSrcStation = recentSearches.getSource();
		Station recentDestStation = recentSearches.getDestination();
		
		if ( recentSrcStation != null ) {
			// Written as code-name, the shape that buildSearchQuery splits on '-'.
			srcNameField.setText(recentSrcStation.code +"-" +recentSrcStation.name);
		}
		
		if ( recentDestStation != null ) {
			destField.setText(recentDestStation.code +"-" +recentDestStation.name);
		}
		
		final TrainRef recentTrainRef = recentSearches.getTrain();
		// A train with an empty number is not restored, so the field keeps its layout text.
		if ( recentTrainRef != null && !recentTrainRef.trainNo.equals("") ) {
			// Written as number:name, the shape that buildSearchQuery splits on ':'.
			trainNoField.setText(recentTrainRef.trainNo +":" +recentTrainRef.trainName);
		}

		srcNameField.setOnFocusChangeListener(this);
		srcNameField.setOnItemClickListener(new SourceItemClickListener(this));
		destField.setOnFocusChangeListener(this);
		destField.setOnItemClickListener(new DestItemClickListener(this));
		trainNoField.setOnFocusChangeListener(this);
		trainNoField.setOnItemClickListener(new TrainItemClickListener(this) );

		// Suggestions appear only after two characters have been typed.
		trainNoField.setThreshold(2);
		srcNameField.setThreshold(2);
		destField.setThreshold(2);

		final ImageButton datePicker = (ImageButton) this.findViewById(R.id.imageButtonmain_relativedatepicker);
		datePicker.setOnClickListener(this);

		List<Station> liststations = new ArrayList<Station>();
		stationAdapter = new StationSuggestAdapter(this, liststations);
		srcNameField.setAdapter(stationAdapter);

		StationTextWatcher srcstationFieldWatcher = 
			new StationTextWatcher(this, stationAdapter, srcNameField);
		srcNameField.addTextChangedListener(srcstationFieldWatcher);
		
		destField.setAdapter(stationAdapter);
		StationTextWatcher deststationFieldWatcher = 
			new StationTextWatcher(this, stationAdapter, destField);
		destField.addTextChangedListener(deststationFieldWatcher);

		ArrayList<Station> trainNos = new ArrayList<Station>();
		StationSuggestAdapter trainNosSuggestadapter = new StationSuggestAdapter(this, trainNos);
		trainNoField.setAdapter(trainNosSuggestadapter);
		final TrainNoTextWatcher trainNoFieldWatcher = 
			new TrainNoTextWatcher(this, trainNosSuggestadapter, trainNoField);
		trainNoField.addTextChangedListener(trainNoFieldWatcher);

		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	    

		
		adBanner = new AdBanner("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
				 R.id.linearLayoutmain_relative5);
		adBanner.show(this);
	}

	/**
	 * Releases what onCreate acquired: the database handle, the download receiver and the banner.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ( stationDatabase.database != null ) {
			stationDatabase.database.close();
		}

		this.unregisterReceiver(downloadReceiver);
		if ( adBanner != null) {
			adBanner.destroy();
		}
	}

	

	/**
	 * The two search buttons differ only in the buttonId stored in the SearchState that goes to
	 * DayOrWeekView. Ids not listed here are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.buttonmain_relativetrainforday:
		{
			SearchState searchState = buildSearchQuery(R.id.buttonmain_relativetrainforday);
			if ( searchState == null) {
				return;
			}

			Intent intent = new Intent(RailTime.this, DayOrWeekView.class);
			searchState.writeTo(intent);
			startActivity(intent);
			break;
		}

		case R.id.buttonmain_relativetrainforweek:
		{
			SearchState searchState = buildSearchQuery(R.id.buttonmain_relativetrainforweek);

			if ( searchState == null) {
				return;
			}
			Intent intent = new Intent(RailTime.this, DayOrWeekView.class);
			searchState.writeTo(intent);
			startActivity(intent);
			break;
		}

		case R.id.imageButtonmain_relativedatepicker:	
		{
	        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy");
	        String currDateText = dateField.getText().toString();
	        try {
	        	// Only validates the text. An unreadable date shows dialog 8 instead of the
	        	// picker, because onCreateDialog would return null for it.
	        	sdf.parse(currDateText);
	        } catch( ParseException pe) {
	        	showDialog(8);
	        	return;
	        }
		
			// Built again each time, so the picker starts at the field's current date.
			removeDialog(9);
			showDialog(9);
			break;
		}

		case R.id.imageButtonmain_relativeexchange:
		{
			
			// Swaps the trimmed texts of the two station fields and clears the train number along
			// with them.
			String srcText = srcNameField.getText().toString().trim();
			String destText = destField.getText().toString().trim();

			srcNameField.setText(destText);
			destField.setText(srcText);
			trainNoField.setText("");
			break;
		}



		}
	}

	/**
	 * When a field gains focus, its placeholder text is removed so typing starts from empty.
	 * Losing focus leaves the text as it is.
	 */
	@Override
	public void onFocusChange(View textEdit, boolean hasFocus) {
		EditText editT = null;

		switch(textEdit.getId()) {
		case R.id.editTextmain_relativesrcname:

			editT = (EditText)textEdit;
			if ( hasFocus) {
				if ( editT.getText().toString().equals("Enter station name")) {
					editT.setText("");
				}
			}

			break;
		case R.id.editTextmain_relativedest:

			editT = (EditText)textEdit;
			if ( hasFocus) {
				if ( editT.getText().toString().equals("Enter station name")) {
					editT.setText("");
				}
			}

			break;

		case R.id.editTextmain_relativetrainno:

			editT = (EditText)textEdit;
			if ( hasFocus) {
				if ( editT.getText().toString().equals("Train Number")) {
					editT.setText("");
				}
			}

			break;
		}
	}

	/**
	 * Checks the fields in this order: train, date, source, destination. It shows the dialog for
	 * the first failure and returns null. Otherwise it returns a SearchState with at least one of
	 * train, source or destination set.
	 */
	private SearchState buildSearchQuery(int buttonid) {
		SearchState searchState = new SearchState(getApplicationContext());

		searchState.results = null;
		searchState.buttonId = buttonid;

		String trainNoAndName = trainNoField.getText().toString().trim();

		// The placeholder text counts as no train.
		if (trainNoAndName.equals("Train Number")) {
			trainNoAndName = "";
		}

		String trainCode="";
		String trainName = "";

		if ( !trainNoAndName.equals("") ) {
			// For example, "12345:Local" gives two parts. "12345" alone, or "12345:" (split drops
			// the trailing empty part), gives one part and leads to dialog 1.
			String[] trainParts = trainNoAndName.split(":");

			if (trainParts.length != 2) {
				showDialog(1);
				return null;
			}

			// Only the number part is looked up; the name part is kept as typed.
			boolean trainPresent = stationDatabase.isTrainPresent(trainParts[0]);

			if ( !trainPresent ) {
				showDialog(1);
				return null;
			}

			trainCode = trainParts[0];
			trainName = trainParts[1];
		}

		Date date;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy");
        String currDateText = dateField.getText().toString();
        try {
            date = sdf.parse(currDateText);
        } catch( ParseException pe) {
        	showDialog(8);
        	return null;
        }

		
		searchState.isToday = false;
		Calendar dayRequested = Calendar.getInstance();
		
		// The parsed date is at midnight of the requested day in the default time zone.
		dayRequested.setTimeInMillis(date.getTime());
		
		Calendar currDay = Calendar.getInstance();
		// From midnight today, as the requested date is parsed at midnight.
		currDay.set(currDay.get(Calendar.YEAR), currDay.get(Calendar.MONTH), currDay.get(Calendar.DATE), 0, 0, 0);
		currDay.set(Calendar.MILLISECOND, 0);
		// whole days between today and the requested date; rounding absorbs a daylight-saving hour
		long diff = Math.round((currDay.getTimeInMillis() - dayRequested.getTimeInMillis())/( 1000*24*60*60.0));
		// The sign is dropped, so past and future dates share the 92-day limit.
		if ( diff < 0) {
			diff = -diff;
		}
		// For example, a date 93 days away in either direction gives diff 93 and dialog 2; a date
		// 92 days away is still accepted.
		if ( diff > 92) {
			showDialog(2);
			return null;
		}
		if ( diff == 0 ) {
			searchState.isToday = true;
		}
		searchState.date = dayRequested;
		
		String sourceS = srcNameField.getText().toString();
		// Splitting an empty field gives one empty part. That case and the placeholder pass as "no
		// station"; any other text that does not split into exactly two parts fails.
		String[] sources = sourceS.split("-");
		if ( sources != null && sources.length != 2 && !sourceS.equals("")
				&& !sourceS.equals("Enter station name")) {			
			showDialog(3);
			return null;
		}

		if ( sources != null && sources.length == 2) {
			// The name is passed first and the code second.
			boolean stationPresent = stationDatabase.isStationPresent(sources[1], sources[0]);
			if ( stationPresent == false ) {
				showDialog(3);
				return null;
			}

			String sourceCode = sources[0];
			String sourceName = sources[1];
			searchState.source = new Station(sourceCode, sourceName, 0);
		}

		sourceS = destField.getText().toString();
		sources = sourceS.split("-");
		if ( sources != null && sources.length != 2 && !sourceS.equals("")
				&& !sourceS.equals("Enter station name")) {			
			showDialog(4);
			return null;
		}

		if ( sources != null && sources.length == 2) {
			boolean stationPresent = stationDatabase.isStationPresent(sources[1], sources[0]);
			if ( stationPresent == false ) {
				showDialog(4);
				return null;
			}

			String destCode = sources[0];
			String destName = sources[1];
			searchState.destination = new Station(destCode, destName, 0);
		}


		// At least one of train, source or destination is required; a date alone is not a search.
		if ( trainCode.equals("") && 
				searchState.source == null &&
				searchState.destination == null ) {
			showDialog(5);
			return null;
		}

		searchState.reload = false;
		// trainRef is set only when both the number and the name are non-empty.
		if ( !trainCode.equals("") && !trainName.equals("") ) {
			searchState.trainRef = new TrainRef(trainCode, trainName);
		}

		return searchState;
	}
}

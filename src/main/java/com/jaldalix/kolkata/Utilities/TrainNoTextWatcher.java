package com.jaldalix.kolkata.Utilities;

import android.widget.AutoCompleteTextView;

import com.jaldalix.kolkata.DatabaseHelper;
import com.jaldalix.kolkata.RailTime;
import com.jaldalix.kolkata.Station;

import java.util.List;

/**
 * Refills the train field's suggestions with the trains whose number or name starts with the typed
 * text.
 */
public class TrainNoTextWatcher extends StationTextWatcher {

    public TrainNoTextWatcher(RailTime railTime, StationSuggestAdapter adapter, AutoCompleteTextView field) {
        super(railTime, adapter, field);
    }

    @Override
    protected List<Station> find(DatabaseHelper db, String text) {
        return db.suggestTrains(text);
    }
}

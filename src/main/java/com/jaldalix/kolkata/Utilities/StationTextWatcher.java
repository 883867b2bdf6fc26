package com.jaldalix.kolkata.Utilities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;

import com.jaldalix.kolkata.DatabaseHelper;
import com.jaldalix.kolkata.RailTime;
import com.jaldalix.kolkata.Station;

import java.util.List;

/**
 * Refills the field's suggestions with the stations that start with the typed text, once it is as
 * long as the field's threshold. A pick from the dropdown leaves them as they are.
 */
public class StationTextWatcher implements TextWatcher {

    private final RailTime railTime;
    private final StationSuggestAdapter adapter;
    private final AutoCompleteTextView field;

    public StationTextWatcher(RailTime railTime, StationSuggestAdapter adapter, AutoCompleteTextView field) {
        this.railTime = railTime;
        this.adapter = adapter;
        this.field = field;
    }

    protected List<Station> find(DatabaseHelper db, String text) {
        return db.suggestStations(text);
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().trim();
        if (text.length() < field.getThreshold() || field.isPerformingCompletion()) {
            return;
        }
        DatabaseHelper db = new DatabaseHelper(railTime);
        List<Station> found = find(db, text);
        db.close();
        adapter.clear();
        adapter.addAll(found);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}

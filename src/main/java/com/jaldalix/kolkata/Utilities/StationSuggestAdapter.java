/*
 * Array adapter for suggestion dropdowns: it shows Station items by code and name, and its filter
 * changes nothing, so the dropdown shows the list as the watchers last set it.
 */
package com.jaldalix.kolkata.Utilities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.jaldalix.kolkata.Station;

import java.util.List;

/**
 * Suggestions of a search field, as code and name. The text watchers fill it from the database, so
 * its filter lets every item through.
 */
public class StationSuggestAdapter extends ArrayAdapter<Station> {

    private final Filter passAll = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // No filtering is done; the empty results leave the items untouched.
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Reports the adapter's current size as the filter's count, then redraws with the
            // items as they are.
            results.count = getCount();
            notifyDataSetChanged();
        }
    };

    public StationSuggestAdapter(Context context, List<Station> stations) {
        super(context, android.R.layout.simple_dropdown_item_1line, stations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The stock one-line dropdown layout is a TextView, so the cast holds; its text is then
        // replaced by the code and name.
        TextView view = (TextView) super.getView(position, convertView, parent);
        Station station = getItem(position);
        view.setText(station.code + " " + station.name);
        return view;
    }

    @Override
    public Filter getFilter() {
        return passAll;
    }
}

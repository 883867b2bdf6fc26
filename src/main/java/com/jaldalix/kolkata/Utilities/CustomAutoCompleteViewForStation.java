/*
 * An auto-complete field for stations that shows a clear icon at its right edge and hands its
 * touches to ClearButtonTouchListener. Each constructor calls init after super, once the field
 * initializer has loaded the icon.
 */
package com.jaldalix.kolkata.Utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.jaldalix.kolkata.R;

public class CustomAutoCompleteViewForStation extends AutoCompleteTextView {

    public Drawable clearIcon = getResources().getDrawable(R.drawable.ic_close_black_24dp);


    public CustomAutoCompleteViewForStation(Context context, AttributeSet attrs,
                                            int defStyle) {

        super(context, attrs, defStyle);
        init();
    }

    public CustomAutoCompleteViewForStation(Context context, AttributeSet attrs) {

        super(context, attrs);
        init();
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {

        // Passes an empty string instead of the typed text, so the adapter's filter always
        // receives the same empty constraint.
        super.performFiltering("", keyCode);
    }

    private void init() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
        setOnTouchListener(new ClearButtonTouchListener(this));
    }
}

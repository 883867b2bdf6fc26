/*
 * Decides for each touch event whether it hit the field's clear icon.
 */
package com.jaldalix.kolkata.Utilities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Empties the station field when its clear icon, the right compound drawable, is tapped.
 */
public class ClearButtonTouchListener implements View.OnTouchListener {

    private final CustomAutoCompleteViewForStation field;

    public ClearButtonTouchListener(CustomAutoCompleteViewForStation field) {
        this.field = field;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The icon starts this far from the left: a 400 px field with 10 px right padding and a 48
        // px icon gives 342.
        int iconLeft = field.getWidth() - field.getPaddingRight() - field.clearIcon.getIntrinsicWidth();
        if (event.getAction() != MotionEvent.ACTION_UP || event.getX() < iconLeft) {
            // Any other touch falls through to the field's own handling.
            return false;
        }
        field.setText("");
        return true;
    }
}

/*
 * Tests the RailTime search screen through its fields and buttons. setUp installs the version 1
 * timetable and builds a fresh screen for each test. search() fills the train, source, destination
 * and date fields and presses the day button, so validation, the started Intent and any error
 * dialog all follow from one tap. Other tests type into the suggestion fields and pick from their
 * real dropdown, swap the stations, tap the clear icon and drive the date picker. Trains are typed
 * as "number:name" and stations as "CODE-Name", the forms a pick produces.
 */
package com.jaldalix.kolkata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The search screen RailTime. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private RailTime rt;

    /**
     * The database must exist before the screen is built.
     */
    @Before
    public void setUp() throws Exception {
        TestData.installDatabase(RuntimeEnvironment.getApplication(), 1);
        rt = Robolectric.buildActivity(RailTime.class).setup().get();
    }

    /**
     * The date field's own pattern; parsing with it gives midnight, the value DATE_MILLIS must
     * carry.
     */
    private static final SimpleDateFormat F = new SimpleDateFormat("dd/MMM/yyyy");

    private void search(String train, String src, String dst, String date) {
        rt.trainNoField.setText(train);
        rt.srcNameField.setText(src);
        rt.destField.setText(dst);
        rt.dateField.setText(date);
        rt.findViewById(R.id.buttonmain_relativetrainforday).performClick();
    }

    private void assertDialog(String message) {
        assertEquals(message, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    /**
     * Joins the three text fields with "|" for the remembered-search and swap checks.
     */
    private static String texts(RailTime a) {
        return a.trainNoField.getText() + "|" + a.srcNameField.getText() + "|" + a.destField.getText();
    }

    @Test
    public void dayAndWeekOpenResultsAndSearchIsRemembered() throws Exception {
        // A fresh screen shows today's date in the field's format.
        String today = rt.dateField.getText().toString();
        assertEquals(F.format(new Date()), today);
        search("101:Down Local", "HWH-Howrah", "SRP-Serampore", today);
        Intent i = shadowOf(rt).getNextStartedActivity();
        assertEquals(DayOrWeekView.class.getName(), i.getComponent().getClassName());
        StringBuilder extras = new StringBuilder();
        // Keys are read as the Intent spells them; each value is followed by "|", so the expected
        // string ends with one.
        for (String k : "TRAIN_NO TRAIN_NAME SRC_ST_CODE SRC_ST_NAEM DST_ST_CODE DST_ST_NAEM".split(" "))
            extras.append(i.getStringExtra(k)).append('|');
        assertEquals("101|Down Local|HWH|Howrah|SRP|Serampore|", extras.toString());
        assertEquals(R.id.buttonmain_relativetrainforday, i.getIntExtra("BTN_ID", 0));
        // The date is sent as epoch milliseconds of the parsed day.
        assertEquals(F.parse(today).getTime(), i.getLongExtra("DATE_MILLIS", 0));
        rt.findViewById(R.id.buttonmain_relativetrainforweek).performClick();
        assertEquals(R.id.buttonmain_relativetrainforweek, shadowOf(rt).getNextStartedActivity().getIntExtra("BTN_ID", 0));

        // A screen built afterwards shows the last search, date included, so the fields are kept
        // between screens.
        RailTime again = Robolectric.buildActivity(RailTime.class).setup().get();
        assertEquals("101:Down Local|HWH-Howrah|SRP-Serampore", texts(again));
        assertEquals(today, again.dateField.getText().toString());
    }

    @Test
    public void eachCheckShowsItsDialog() {
        String today = rt.dateField.getText().toString();
        // Each search breaks one rule in turn: an unknown train number, an unknown station, a
        // destination without its code, no input at all, a date with dashes, and a date more than
        // three months ahead.
        search("999:Nothing", "", "", today);
        assertDialog("Train no not in current database.");
        search("", "XYZ-Nowhere", "", today);
        assertDialog("Please check source station name.");
        search("", "HWH-Howrah", "Serampore", today);
        assertDialog("Please check destination station name.");
        search("", "", "", today);
        assertDialog("Please provide one of\n  1. Source\n  2. Destination or\n  3. Train number");
        search("", "HWH-Howrah", "", "31-12-2026");
        assertDialog("Please correct the date in the format dd/MMM/yyy");
        Calendar far = Calendar.getInstance();
        // No three months together exceed 92 days, so 93 days ahead is always out of range.
        far.add(Calendar.DAY_OF_MONTH, 93);
        search("", "HWH-Howrah", "", F.format(far.getTime()));
        assertDialog("Please provide date range within 3 months.");
        // None of the failed searches started the results screen.
        assertEquals(null, shadowOf(rt).getNextStartedActivity());
    }

    /** Types, then taps the last item of the field's own dropdown, as a user does. */
    private static String pick(AutoCompleteTextView field, String typed, String expected) {
        // Setting the text fires the field's watcher, which refills the adapter once the text
        // reaches the threshold; the codes are read before the dropdown opens.
        field.setText(typed);
        ListAdapter adapter = field.getAdapter();
        StringBuilder items = new StringBuilder();
        for (int k = 0; k < adapter.getCount(); k++)
            items.append(((Station) adapter.getItem(k)).code).append(' ');
        field.showDropDown();
        // The popup is not public, so it is read through reflection to click a real list item.
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
        int pos = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        // The watcher skips refilling while a completion is performed, so the pick leaves the list
        // as it was.
        assertEquals(expected, field.getText().toString());
        return items.toString();
    }

    @Test
    public void suggestionsFromTwoCharactersAndPicksFillTheField() {
        // One character is below the two-character threshold, so nothing is loaded.
        rt.srcNameField.setText("B");
        assertEquals(0, rt.srcNameField.getAdapter().getCount());
        // Codes come in adapter order; lower-case "se" still finds Serampore, and a train is found
        // by its name.
        assertEquals("BLY BDC ", pick(rt.srcNameField, "Ba", "BDC-Bandel"));
        assertEquals("SRP ", pick(rt.destField, "se", "SRP-Serampore"));
        assertEquals("102 ", pick(rt.trainNoField, "Up", "102:Up Local"));
    }

    @Test
    public void swapExchangesStationsAndClearsTrain() {
        rt.trainNoField.setText("101:Down Local");
        rt.srcNameField.setText("HWH-Howrah");
        rt.destField.setText("SRP-Serampore");
        // Swapping exchanges the station fields and empties the train field.
        rt.findViewById(R.id.imageButtonmain_relativeexchange).performClick();
        assertEquals("|SRP-Serampore|HWH-Howrah", texts(rt));
    }

    private static void tap(AutoCompleteTextView f, float x) {
        // Sends a single ACTION_UP at horizontal position x and the field's vertical middle.
        long t = SystemClock.uptimeMillis();
        f.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, f.getHeight() / 2f, 0));
    }

    @Test
    public void clearIconEmptiesStationField() {
        AutoCompleteTextView f = rt.srcNameField;
        f.setText("HWH-Howrah");
        // A tap near the left edge keeps the text; one two pixels from the right edge, where the
        // clear icon sits, empties it.
        tap(f, 5);
        assertEquals("HWH-Howrah", f.getText().toString());
        tap(f, f.getWidth() - 2);
        assertEquals("", f.getText().toString());
    }

    @Test
    public void datePickerStartsAtFieldDateAndWritesPickedDate() {
        // An unparsable date raises the format dialog instead of the picker.
        rt.dateField.setText("bad");
        rt.findViewById(R.id.imageButtonmain_relativedatepicker).performClick();
        assertDialog("Please correct the date in the format dd/MMM/yyy");
        rt.dateField.setText("15/Mar/2027");
        rt.findViewById(R.id.imageButtonmain_relativedatepicker).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is the field's March.
        assertEquals("2027 2 15", d.getDatePicker().getYear() + " " + d.getDatePicker().getMonth() + " " + d.getDatePicker().getDayOfMonth());
        d.updateDate(2027, 0, 5);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the button click has run before the field is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05/Jan/2027", rt.dateField.getText().toString());
    }
}

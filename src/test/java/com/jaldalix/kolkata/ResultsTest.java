/*
 * Drives DayOrWeekView through each kind of search and compares the whole screen it shows.
 * search() rebuilds the version 1 timetable, can delete train rows while leaving their stops,
 * fills a SearchState and hands it over in the Intent as RailTime does. It then waits, because
 * results load behind a loading dialog while other threads do the work. text() flattens the
 * content view to one string so a screen compares in one assertion. The other tests check that
 * each failed search raises a dialog whose OK button closes the screen, and that tapping a train
 * row opens its details.
 */
package com.jaldalix.kolkata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.GregorianCalendar;

/** The results screens for each kind of search, their error dialogs and the train rows. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    /**
     * The two search buttons; the one stored in the state picks a one-day or a week layout.
     */
    private static final int DAY = R.id.buttonmain_relativetrainforday, WEEK = R.id.buttonmain_relativetrainforweek;
    /**
     * Days of the month passed to search; the expected texts show them as a Sunday and a Monday.
     */
    private static final int SUN = 3, MON = 4;

    /**
     * Returns the second column of the first row whose first column equals code, or null when none
     * does.
     */
    private static String name(String[][] table, String code) {
        for (String[] row : table)
            if (row[0].equals(code))
                return row[1];
        return null;
    }

    /**
     * Null stays null, leaving that side of the search empty.
     */
    private static Station station(String code) {
        return code == null ? null : new Station(code, name(TestData.STATIONS, code), 0);
    }

    /** Searches as RailTime does and waits until the loading dialog is gone. */
    private static DayOrWeekView search(String train, String src, String dst, int date, int button, String... dropTrains) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestData.installDatabase(app, 1);
        // Only train rows are deleted; their stops remain and point to no train.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseHelper.databaseFile(app).getPath(), null, 0);
        for (String t : dropTrains)
            db.delete("train", "number = ?", new String[]{t});
        db.close();
        SearchState s = new SearchState(app);
        s.source = station(src);
        s.destination = station(dst);
        if (train != null)
            s.trainRef = new TrainRef(train, name(TestData.TRAINS, train));
        // Month 0 is January in GregorianCalendar.
        s.date = new GregorianCalendar(2027, 0, date, 12, 0);
        s.buttonId = button;
        Intent i = new Intent(app, DayOrWeekView.class);
        // Carries the search in the same extras RailTime writes.
        s.writeTo(i);
        DayOrWeekView a = Robolectric.buildActivity(DayOrWeekView.class, i).setup().get();
        // Rows are compared only once the loading dialog has closed; waitFor runs the main looper
        // between checks so posted results are applied.
        TestData.waitFor(() -> !a.loadingDialog.isShowing());
        return a;
    }

    /** Texts of a view tree: cells joined by spaces, table rows by "|". */
    private static String text(View v) {
        // Text views end the recursion with their trimmed text; every other view is treated as a
        // ViewGroup.
        if (v instanceof TextView)
            return ((TextView) v).getText().toString().trim();
        ViewGroup g = (ViewGroup) v;
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < g.getChildCount(); k++)
            b.append(k == 0 ? "" : g instanceof TableLayout ? "|" : " ").append(text(g.getChildAt(k)));
        return b.toString().trim();
    }

    @Test
    public void eachSearchShowsItsScreen() throws Exception {
        // Each case is train, source, destination, day, button and expected text; a null leaves
        // that part of the search empty. Week lists mark running days Y or N, Sunday first, and
        // station lists put 104 first for its 00:10 stop.
        Object[][] cases = {
                {"101", "HWH", "SRP", MON, DAY, "From Howrah to Serampore\nStarts Howrah at 06:00 and reaches Serampore at 06:40"},
                {"104", "HWH", "SRP", MON, WEEK, "104 Night Local\nHowrah To Serampore Sunday No Serv No Serv|Monday 23:40 00:10"
                        + "|Tuesday 23:40 00:10|Wednesday 23:40 00:10|Thursday 23:40 00:10|Friday 23:40 00:10|Saturday No Serv No Serv"},
                {"101", "BLY", null, MON, DAY, "101,Down Local\n4 Jan   Monday Bally BLY 06:20|Serampore SRP 06:40"},
                {"104", null, "SRP", MON, WEEK, "104, Night Local\nSerampore Sunday No Serv|Monday No Serv|Tuesday 00:10"
                        + "|Wednesday 00:10|Thursday 00:10|Friday 00:10|Saturday 00:10"},
                {"103", null, null, SUN, DAY, "103,Sunday Special\n3 Jan   Sunday Howrah HWH 10:00|Bandel BDC 10:50"},
                {"103", null, null, MON, WEEK, "103, Sunday Special Sunday Yes|Monday No|Tuesday No|Wednesday No|Thursday No|Friday No|Saturday No"},
                {null, "HWH", "SRP", MON, DAY, "From Howrah To Serampore\n4 Jan   Monday No Train Dep Arr"
                        + "|101 Down Local 06:00 06:40|104 Night Local 23:40 00:10"},
                {null, "HWH", "SRP", SUN, DAY, "From Howrah To Serampore\n3 Jan   Sunday No Train Dep Arr|101 Down Local 06:00 06:40"},
                {null, "HWH", "SRP", SUN, WEEK, "From Howrah To Serampore No Train Dep Arr S M T W T F S"
                        + "|101 Down Local 06:00 06:40 Y Y Y Y Y Y Y|104 Night Local 23:40 00:10 N Y Y Y Y Y N"},
                // 104 reaches SRP after midnight: on Monday it left on Sunday, when it does not run
                {null, "SRP", null, MON, DAY, "Serampore Passing by trains\n4 Jan   Monday No Train Time|101 Down Local 06:40|102 Up Local 08:00"},
                {null, null, "SRP", MON, WEEK, "Serampore Passing by trains No Train Time S M T W T F S|104 Night Local 00:10 N N Y Y Y Y Y"
                        + "|101 Down Local 06:40 Y Y Y Y Y Y Y|102 Up Local 08:00 Y Y Y Y Y Y Y"}};
        // Each search reinstalls the timetable, so the cases do not affect one another.
        for (Object[] c : cases) {
            DayOrWeekView a = search((String) c[0], (String) c[1], (String) c[2], (int) c[3], (int) c[4]);
            assertEquals(c[5], text(a.findViewById(android.R.id.content)));
        }
        // a stop whose train is not in the timetable is left out, even the first one at the station
        DayOrWeekView a = search(null, null, "SRP", MON, WEEK, "104");
        // The same week view as the last case, minus the 104 row that would otherwise come first.
        assertEquals("Serampore Passing by trains No Train Time S M T W T F S|101 Down Local 06:40 Y Y Y Y Y Y Y"
                + "|102 Up Local 08:00 Y Y Y Y Y Y Y", text(a.findViewById(android.R.id.content)));
    }

    @Test
    public void errorsShowTheirDialogWhoseOkClosesTheScreen() throws Exception {
        // Each case is a search that cannot be answered, paired with the message its dialog must
        // show.
        Object[][] cases = {
                {"103", "SRP", "BDC", SUN, DAY, "Train does not pass through Source."},
                {"101", "HWH", "BDC", MON, DAY, "Train does not pass through destination."},
                {"102", "HWH", "SRP", MON, WEEK, "This train runs in the opposite direction."},
                {"103", null, null, MON, DAY, "Train service not available for selected date."},
                {null, "HWH", "BDC", MON, DAY, "Train not found between stations."},
                {null, "BDC", "HWH", MON, WEEK, "Train not found between stations."},
                {null, "BDC", null, MON, DAY, "No known trains for the station."}};
        for (Object[] c : cases) {
            DayOrWeekView a = search((String) c[0], (String) c[1], (String) c[2], (int) c[3], (int) c[4]);
            // The dialog raised by the search just made is the latest one Robolectric recorded.
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(c[5], shadowOf(d).getMessage().toString());
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs work posted by the click before finishing is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void tapOnTrainRowOpensItsDetails() throws Exception {
        // Child 0 of the table is the header row, so child 2 is the second train, which the Monday
        // case above lists as 104.
        DayOrWeekView a = search(null, "HWH", "SRP", MON, DAY);
        ((TableRow) ((TableLayout) a.findViewById(R.id.tableLayoutscr7)).getChildAt(2)).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(GeneralTrainDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("104", details.getStringExtra("TRAINNO"));
    }
}

/*
 * Exercises DatabaseHelper against the small timetable that TestData writes, and the train details
 * screen that reads it. Each test that queries the helper first rebuilds the database file at
 * version 3 through db(), so all of them start from the same rows. route() turns a weekday number
 * into a SearchState and calls getTrainRoute. The missing-file test deletes that file instead and
 * checks that each lookup answers empty rather than failing. The details test builds
 * GeneralTrainDetails with a TRAINNO extra and reads the rows and heading it shows.
 */
package com.jaldalix.kolkata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

/** DatabaseHelper's timetable rules and the train details screen. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Robolectric application context; both the helper and TestData use it to locate the database
     * file.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Rebuilding before opening keeps rows changed by an earlier test from reaching this one.
     */
    private DatabaseHelper db() throws Exception {
        TestData.installDatabase(ctx, 3);
        return new DatabaseHelper(ctx);
    }

    /** day: 1 Sunday .. 7 Saturday (6 Dec 2026 is a Sunday). */
    private RouteResult route(DatabaseHelper db, String train, String src, String dst, int day, boolean check) {
        SearchState s = new SearchState(ctx);
        // Stations carry only their codes, with an empty name and zero.
        s.source = src == null ? null : new Station(src, "", 0);
        s.destination = dst == null ? null : new Station(dst, "", 0);
        // Calendar months are zero-based, so 11 is December; adding day to 5 makes day 1 the
        // Sunday named above and day 7 the Saturday after it.
        s.date = new GregorianCalendar(2026, 11, 5 + day);
        return db.getTrainRoute(train, s, check);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void routeMarksStopsAndGivesEachErrorCode() throws Exception {
        DatabaseHelper db = db();
        RouteResult r = route(db, "101", "BLY", "SRP", 2, true);
        // Train 101 stops at HWH, BLY and SRP in that order, so a Monday trip from BLY to SRP
        // passes every check, with BLY at index 1, SRP at index 2 and all three stops in the
        // result.
        assertEquals(Arrays.asList(0, 1, 2, 3), Arrays.asList(r.errorCode, r.fromIndex, r.toIndex, r.stops.size()));
        // Each following case breaks one thing in turn: an unknown train, a source the train
        // skips, a destination it skips, stations in reverse order, and a Sunday-only train asked
        // for on a Monday.
        assertEquals(2345, route(db, "999", "HWH", "SRP", 2, true).errorCode);
        assertEquals(2346, route(db, "101", "BDC", "SRP", 2, true).errorCode);
        assertEquals(2347, route(db, "101", "HWH", "BDC", 2, true).errorCode);
        assertEquals(2348, route(db, "101", "SRP", "HWH", 2, true).errorCode);
        assertEquals(2349, route(db, "103", "HWH", "BDC", 2, true).errorCode);
        // With the check flag false the running days are not tested, so the same Sunday-only
        // request succeeds.
        assertEquals(0, route(db, "103", "HWH", "BDC", 2, false).errorCode);
        // 104 reaches SRP the day after it leaves HWH
        assertEquals(0, route(db, "104", "SRP", null, 7, true).errorCode);
        // The day checked is the day the train left its first station: on Saturday 104 left on
        // Friday, which its flags 0111110 allow, while on Monday it left on Sunday, when it does
        // not run.
        assertEquals(2349, route(db, "104", "SRP", null, 2, true).errorCode);
        db.close();
    }

    @Test
    public void lookupsAnswerFromTheTimetable() throws Exception {
        DatabaseHelper db = db();
        // A station must match both name and code, so Bally with SRP's code is absent.
        assertTrue(db.isStationPresent("Bally", "BLY") && db.isTrainPresent("104"));
        assertFalse(db.isStationPresent("Bally", "SRP") || db.isTrainPresent("105"));
        // Only trains that reach SRP after HWH are listed: 102 runs the other way and 103 never
        // calls at SRP. The first time is at the source, the second at the destination.
        assertEquals(Arrays.asList("101 06:00 06:40", "104 23:40 00:10"), between(db, "HWH", "SRP"));
        assertEquals(Arrays.asList("102 08:00 08:40"), between(db, "SRP", "HWH"));
        ArrayList<String> at = new ArrayList<>();
        for (StationStop s : db.getTrainsAtStation("SRP"))
            at.add(s.trainNo + " " + s.time);
        // The list is ordered by time at the station, which puts 104's after-midnight 00:10 ahead
        // of the morning trains.
        assertEquals(Arrays.asList("104 00:10", "101 06:40", "102 08:00"), at);
        // Entries read code, hyphen, name; lower-case "b" still finds Bally and Bandel, while
        // "Ban" narrows to Bandel.
        assertEquals(Arrays.asList("BLY-Bally", "BDC-Bandel"), db.findStations("b"));
        assertEquals(Arrays.asList("BDC-Bandel"), db.findStations("Ban"));
        assertEquals("3 01/Dec/2026", db.getDbVersionInfo().version + " " + db.getDbVersionInfo().date);
        db.close();
    }

    private static ArrayList<String> between(DatabaseHelper db, String from, String to) {
        ArrayList<String> list = new ArrayList<>();
        for (TrainMatch m : db.getTrainsBetween(from, to).matches)
            list.add(m.train.number + " " + m.arrival + " " + m.reach);
        return list;
    }

    @Test
    public void missingFileAnswersEmpty() {
        // With no file the helper keeps a null database, and each query below answers null, false
        // or an empty list instead of throwing.
        DatabaseHelper.databaseFile(ctx).delete();
        DatabaseHelper db = new DatabaseHelper(ctx);
        assertNull(db.database);
        assertNull(db.getDbVersionInfo());
        assertFalse(db.isStationPresent("Bally", "BLY") || db.isTrainPresent("101"));
        assertTrue(db.getTrainsBetween("HWH", "SRP").matches.isEmpty() && db.getTrainsAtStation("SRP").isEmpty()
                && db.findStations("B").isEmpty());
        // Even with no SearchState, the route lookup answers with the same code as for an unknown
        // train.
        assertEquals(2345, db.getTrainRoute("101", null, false).errorCode);
        db.close();
    }

    @Test
    public void trainDetailsShowStopsAndRunningDays() throws Exception {
        // The screen opens the helper itself, so the file must be in place before it is built.
        TestData.installDatabase(ctx, 3);
        View a = details("101").getWindow().getDecorView();
        TableLayout table = a.findViewById(R.id.tableLayoutscr3);
        ArrayList<String> rows = new ArrayList<>();
        for (int k = 0; k < table.getChildCount(); k++) {
            View v = table.getChildAt(k);
            rows.add(text(v, R.id.textViewRowStnStnName) + " " + text(v, R.id.textViewRowStnStnCode) + " "
                    + text(v, R.id.textViewRowStnStnArrival));
        }
        assertEquals(Arrays.asList("Howrah HWH 06:00", "Bally BLY 06:20", "Serampore SRP 06:40"), rows);
        // 101's seven flags are all set, which the heading writes as running on all days.
        assertEquals("Down Local,101   Runs on all days.", text(a, R.id.textViewscr3heading));
        // Only set flags are named, Sunday first: 103 has just Sunday, 104 Monday through Friday.
        assertTrue(heading("103").endsWith("Runs on Sun from starting station."));
        assertTrue(heading("104").endsWith("Runs on Mon,Tue,Wed,Thu,Fri from starting station."));
        // Started without a TRAINNO extra, the screen finishes at once.
        assertTrue(Robolectric.buildActivity(GeneralTrainDetails.class).setup().get().isFinishing());
    }

    private String heading(String train) {
        return text(details(train).getWindow().getDecorView(), R.id.textViewscr3heading);
    }

    private Activity details(String train) {
        Intent i = new Intent(ctx, GeneralTrainDetails.class).putExtra("TRAINNO", train);
        return Robolectric.buildActivity(GeneralTrainDetails.class, i).setup().get();
    }
}

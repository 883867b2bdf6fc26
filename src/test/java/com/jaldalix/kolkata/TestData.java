/*
 * Builds a small SQLite timetable from the schema in the source tree, writes it where
 * DatabaseHelper looks, and can serve it behind an update feed on a loopback HTTP server.
 * STATIONS, TRAINS and STOPS hold the rows the tests expect, and their order matters, because
 * stops are numbered by position in STOPS. waitFor lets tests wait for work on other threads by
 * alternately sleeping and running the main looper.
 */
package com.jaldalix.kolkata;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Test helpers: a small timetable built from the schema, a feed served on loopback, waiting. */
final class TestData {

    /**
     * Code and name, inserted as given into the station table.
     */
    static final String[][] STATIONS = {{"HWH", "Howrah"}, {"BLY", "Bally"}, {"SRP", "Serampore"}, {"BDC", "Bandel"}};
    /** number, name, days Sunday first. */
    static final String[][] TRAINS = {{"101", "Down Local", "1111111"}, {"102", "Up Local", "1111111"},
            {"103", "Sunday Special", "1000000"}, {"104", "Night Local", "0111110"}};
    /** train, station, time, day offset; in route order. */
    static final String[][] STOPS = {{"101", "HWH", "06:00", "0"}, {"101", "BLY", "06:20", "0"}, {"101", "SRP", "06:40", "0"},
            {"102", "SRP", "08:00", "0"}, {"102", "BLY", "08:20", "0"}, {"102", "HWH", "08:40", "0"},
            {"103", "HWH", "10:00", "0"}, {"103", "BDC", "10:50", "0"},
            {"104", "HWH", "23:40", "0"}, {"104", "BLY", "23:55", "0"}, {"104", "SRP", "00:10", "1"}};

    /** Writes the timetable, at version dbVersion, to the file given. */
    static File buildDatabase(File file, int dbVersion) throws Exception {
        // Deleting first means each build starts from an empty file even if an older timetable is
        // there.
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The path is relative, so tests must run with the project directory as the working
        // directory.
        String schema = new String(Files.readAllBytes(Paths.get("src/main/sql/timetable.sql")), StandardCharsets.UTF_8);
        // Line comments are removed and statements split at every semicolon, so no statement in
        // the schema may hold one itself.
        for (String statement : schema.replaceAll("(?m)^--.*$", "").split(";"))
            if (!statement.trim().isEmpty())
                db.execSQL(statement);
        for (String[] s : STATIONS)
            db.execSQL("INSERT INTO station VALUES (?, ?)", s);
        for (String[] t : TRAINS) {
            // Nine columns: number, name and one 0 or 1 per day from Sunday; "0111110" becomes 0,
            // 1, 1, 1, 1, 1, 0.
            Object[] row = new Object[9];
            row[0] = t[0];
            row[1] = t[1];
            for (int k = 0; k < 7; k++)
                row[2 + k] = t[2].charAt(k) - '0';
            db.execSQL("INSERT INTO train VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", row);
        }
        // The second column is k, the index across all of STOPS, so 101's stops are 0 to 2 and
        // 104's 8 to 10; the last is how many days after departure the time falls.
        for (int k = 0; k < STOPS.length; k++)
            db.execSQL("INSERT INTO stop VALUES (?, ?, ?, ?, ?)", new Object[]{STOPS[k][0], k, STOPS[k][1], STOPS[k][2], STOPS[k][3]});
        db.execSQL("INSERT INTO db_version VALUES (?, ?)", new Object[]{dbVersion, "01/Dec/2026"});
        db.close();
        return file;
    }

    /** The timetable where the app reads it. */
    static void installDatabase(Context context, int dbVersion) throws Exception {
        buildDatabase(DatabaseHelper.databaseFile(context), dbVersion);
    }

    /**
     * Serves the update feed at Constants.UPDATE_FEED_URL: one entry for appVersion with a
     * database at dbVersion, served beside it.
     */
    static HttpServer serveFeed(int appVersion, int dbVersion) throws Exception {
        // The served database is built in a temporary file at dbVersion, and its byte length goes
        // into the feed as dbSize.
        byte[] db = Files.readAllBytes(buildDatabase(File.createTempFile("feed", ".db"), dbVersion).toPath());
        // Everything before the last slash of the feed URL, so the database is served from the
        // feed's own directory.
        String base = Constants.UPDATE_FEED_URL.substring(0, Constants.UPDATE_FEED_URL.lastIndexOf('/'));
        String feed = "<updates serverCheckDate=\"16/Dec/2026\"><update appVersion=\"" + appVersion + "\" dbVersion=\""
                + dbVersion + "\" dbPath=\"" + base + "/t.db\" dbSize=\"" + db.length + "\" dbDate=\"15/Dec/2026\"/></updates>";
        // Binds loopback on the feed URL's port; the caller must stop the returned server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", java.net.URI.create(base).getPort()), 0);
        server.createContext("/", exchange -> {
            // Any path ending in .db gets the database bytes, every other path the feed.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".db") ? db : feed.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Runs the main looper until the condition holds, for work on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds of sleeping, each followed by running the
        // main looper's queued work.
        for (int k = 0; k < 500 && !condition.getAsBoolean(); k++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last check after the loop; a condition still false fails the test.
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }

    private TestData() {
    }
}

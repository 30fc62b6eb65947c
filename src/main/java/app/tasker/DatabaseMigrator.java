/*
 * Copies data from two older standalone SQLite files into the current database's categories and
 * records tables, then renames each file to a backup so later calls skip it. Each migrate method
 * attaches its file, rewrites values inside the attached copy, bulk-inserts with INSERT ... SELECT
 * and detaches. The caller must hold an open transaction on db: the attach and detach helpers
 * commit it and then begin a fresh one that the caller still has to end. migrateCategories must
 * run before migrateEvents, because events are matched to category rows by name.
 */
package app.tasker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import app.chart.RecordRepository.CategoryColumns;
import nz.co.mitetia.timetracker.R;

public class DatabaseMigrator {

    /**
     * Drops the alpha byte and prints six uppercase hex digits, so 0xFF1A2B3C becomes "#1A2B3C",
     * the text form written into the color column.
     */
    private static String toHexColor(int color) {
        return String.format("#%06X", (0xFFFFFF & color));
    }

    public static void migrateCategories(Context context, SQLiteDatabase db) {
        if (!databaseExists(context, "categoryDB.db")) return;
        attachCategoryDb(context, db);

        // map the old database's colors onto the current palette
        int[] colorArr = context.getResources().getIntArray(R.array.category_colors);
        // Each UPDATE matches the old color text exactly and swaps in a palette entry, so colorArr
        // needs at least 16 entries and colors without a key are copied unchanged.
        Map<String, String> colorMap = new HashMap<>();
        colorMap.put("#ff0039", toHexColor(colorArr[0]));
        colorMap.put("#ff3069", toHexColor(colorArr[1]));
        colorMap.put("#99ff0000", toHexColor(colorArr[2]));
        colorMap.put("#f67f21", toHexColor(colorArr[13]));
        colorMap.put("#994f108b", toHexColor(colorArr[3]));
        colorMap.put("#0064bb", toHexColor(colorArr[5]));
        colorMap.put("#5ab4db", toHexColor(colorArr[8]));
        colorMap.put("#95a3a4", toHexColor(colorArr[15]));
        colorMap.put("#99108b4f", toHexColor(colorArr[9]));
        colorMap.put("#98d684", toHexColor(colorArr[11]));
        colorMap.put("#ff8b4f13", toHexColor(colorArr[14]));
        colorMap.put("#e4c62e", toHexColor(colorArr[12]));

        for (Map.Entry<String, String> entry : colorMap.entrySet()) {
            String sql = "UPDATE tempCategoryDb.categoryDB" +
                    " SET color='" + entry.getValue() + "' WHERE color='" + entry.getKey() + "'";
            db.execSQL(sql);
        }

        // Runs after the color updates, so the inserted rows carry the converted values.
        String sql = "INSERT INTO categories ("
                + "category_name, category_color) SELECT "
                + "name, color"
                + " FROM tempCategoryDb.categoryDB";

        db.execSQL(sql);
        endCategoryAttach(db);

        File categoryDb = context.getDatabasePath("categoryDB.db");
        File backupDb = new File(categoryDb.getParentFile(),
                "categoriesDB_backup.db");
        // Renaming keeps the old data but makes databaseExists false next time, so the categories
        // are not inserted twice.
        categoryDb.renameTo(backupDb);
    }

    /**
     * Commits the caller's work, detaches outside any transaction because SQLite rejects DETACH
     * inside one, and then reopens a transaction for the caller to finish.
     */
    private static void endCategoryAttach(SQLiteDatabase db) {
        db.setTransactionSuccessful();
        db.endTransaction();
        db.execSQL("DETACH DATABASE tempCategoryDb");
        db.beginTransaction();
    }

    public static boolean databaseExists(Context context, String dbName) {
        File db = context.getDatabasePath(dbName);
        return db.exists();
    }

    /**
     * Needs a non-empty message, the version key and at least three keys. Both getInt calls read
     * the same key, so the result is true when an int is stored there.
     */
    public static boolean hasVersionExtras(Bundle extras) {
        if (extras == null) return false;
        if (!extras.containsKey("com.yourcompany.yourapp.extra.STRING_MESSAGE")) return false;
        if (!extras.containsKey("com.yourcompany.yourcondition.extra.INT_VERSION_CODE")) return false;
        if (extras.keySet().size() < 3) return false;
        if (TextUtils.isEmpty(extras.getString("com.yourcompany.yourapp.extra.STRING_MESSAGE"))) return false;

        int condition_version_code = extras.getInt("com.yourcompany.yourcondition.extra.INT_VERSION_CODE", 0);
        int version_code = extras.getInt("com.yourcompany.yourcondition.extra.INT_VERSION_CODE", 1);

        return condition_version_code == version_code;
    }

    public static void migrateEvents(Context context, SQLiteDatabase db) {
        if (!databaseExists(context, "eventsDB.db")) return;

        attachEventsDb(context, db);

        // replace category names in the old events with the new category ids
        Cursor cursor = db.query("categories",
                                 CategoryColumns.PROJECTION, null, null, null, null, null);

        // Columns are read by position, with 0 as the id and 1 as the name: a category "Work" with
        // id 4 turns event type "Work" into "4".
        while (cursor.moveToNext()) {
            long rowId = cursor.getLong(0);
            String categoryName = cursor.getString(1);

            String sql = "UPDATE tempRecordsDb.eventsDB SET "
                    + "type=? WHERE "
                    + "type=?";

            db.execSQL(sql, new Object[]{String.valueOf(rowId), categoryName});
        }
        cursor.close();

        // start migrating records
        // shift in/out times by the current time zone offset
        long tzOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        // The offset is in milliseconds and carries an explicit sign for splicing into SQL:
        // -18000000 gives "(inTime -18000000)". It is taken once, at migration time.
        String tzString;
        if (tzOffset >= 0) { tzString = "+" + tzOffset; }
        else { tzString = "-" + Math.abs(tzOffset); }

        // CAST turns the id text written above into an integer. Only finished events get their end
        // time shifted.
        String sql1 = "INSERT INTO records ("
                + "record_category_id, "
                + "record_start_time, "
                + "record_end_time, "
                + "record_timezone, "
                + "record_timezone_offset) SELECT "
                + "CAST(type as INTEGER), "
                + "(inTime " + tzString + "), "
                + "(outTime " + tzString + "), "
                + "'UTC', 0 FROM tempRecordsDb.eventsDB"
                + " WHERE outTime != 0";

        db.execSQL(sql1);

        // Open events keep an end time of 0 instead of a shifted nonzero value. Rows with a NULL
        // outTime match neither insert.
        String sql2 = "INSERT INTO records ("
                + "record_category_id, "
                + "record_start_time, "
                + "record_end_time, "
                + "record_timezone, "
                + "record_timezone_offset) SELECT "
                + "CAST(type as INTEGER), "
                + "(inTime " + tzString + "), 0, "
                + "'UTC', 0 FROM tempRecordsDb.eventsDB"
                + " WHERE outTime == 0";

        db.execSQL(sql2);

        endEventAttach(db);

        File eventsDbFile = context.getDatabasePath("eventsDB.db");
        File backupDbFile = new File(eventsDbFile.getParentFile(),
                "eventsDB_backup.db");

        eventsDbFile.renameTo(backupDbFile);
    }

    private static void endEventAttach(SQLiteDatabase db) {
        db.setTransactionSuccessful();
        db.endTransaction();
        db.execSQL("DETACH DATABASE tempRecordsDb");
        db.beginTransaction();
    }

    public static boolean readBooleanVariable(Bundle extras) {
        return extras.getBoolean("com.example.timetracker.extra.BOOLEAN_VARIABLE", false);
    }

    /**
     * SQLite cannot ATTACH inside a transaction, so the caller's transaction is committed first
     * and a new one is begun afterwards.
     */
    private static void attachCategoryDb(Context context, SQLiteDatabase db) {
        File categoryDb = context.getDatabasePath("categoryDB.db");

        db.setTransactionSuccessful();
        db.endTransaction();
        db.execSQL("ATTACH DATABASE '" + categoryDb.getAbsolutePath() + "' AS tempCategoryDb");
        db.beginTransaction();
    }

    /**
     * Uses the same sequence under the alias tempRecordsDb, which migrateEvents' SQL relies on.
     */
    private static void attachEventsDb(Context context, SQLiteDatabase db) {
        File eventsDb = context.getDatabasePath("eventsDB.db");

        db.setTransactionSuccessful();
        db.endTransaction();
        db.execSQL("ATTACH DATABASE '" + eventsDb.getAbsolutePath() + "' AS tempRecordsDb");
        db.beginTransaction();
    }
}

/*
 * Creates the SQLite schema of a categories table and a records table that references it, then
 * fills them through DatabaseMigrator. An upgrade rebuilds everything from scratch rather than
 * altering tables.
 */
package nz.co.mitetia.timetracker.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.tasker.DatabaseMigrator;

public class DatabaseHelper extends SQLiteOpenHelper {
    private final Context context;

    public DatabaseHelper(Context context) {
        // Passing version 1001 means an existing database with a lower stored version goes through
        // onUpgrade on first open.
        super(context, "records.db", null, 1001);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE categories ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "category_name TEXT NOT NULL,"
                + "category_color TEXT NOT NULL"
                + ")");
        db.execSQL("CREATE TABLE records ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "record_category_id INTEGER NOT NULL,"
                + "record_start_time INTEGER NOT NULL,"
                + "record_end_time INTEGER NOT NULL,"
                + "record_timezone TEXT NOT NULL, "
                + "record_timezone_offset INTEGER NOT NULL, "
                + "FOREIGN KEY (record_category_id) REFERENCES "
                + "categories(_id)"
                + ")");
        // Categories are migrated before events, so category rows exist by the time record rows
        // that point at them through record_category_id are inserted.
        DatabaseMigrator.migrateCategories(context, db);
        DatabaseMigrator.migrateEvents(context, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping both tables discards all stored rows, after which onCreate recreates the schema
        // and reruns both migrations. Records is dropped first because it holds the foreign key
        // into categories.
        db.execSQL("DROP TABLE IF EXISTS records");
        db.execSQL("DROP TABLE IF EXISTS categories");
        onCreate(db);
    }
}

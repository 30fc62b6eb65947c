/*
 * Serves the records and categories tables to content resolvers, mapping each URI to a table and
 * optional id filter through a SelectionBuilder. Queries on records join each row with its
 * category, while delete and update work on a single table. Every write notifies observers of the
 * URI, and category changes also notify the records URI because the joined record rows change with
 * them. Writes also refresh the chart cache via CacheUpdater, and all writes except category
 * inserts update the timer notification.
 */
package nz.co.mitetia.timetracker.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.chart.CacheUpdater;
import app.notification.TimerNotifier;
import app.tasker.SelectionBuilder;
import nz.co.mitetia.timetracker.provider.Contract.Categories;
import nz.co.mitetia.timetracker.provider.Contract.Records;

/**
 * Responsible for resolving queries from content resolvers.
 */
public class RecordProvider extends ContentProvider {
    // Setup the mapping of uri to type
    private static final int RECORDS = 100;

    /**
     * The id codes are the table codes plus one. buildSelection, insert, delete and update all
     * branch on these four values.
     */
    private static final int RECORDS_ID = 101;

    private static final int CATEGORIES = 200;

    private static final int CATEGORIES_ID = 201;

    private static final UriMatcher uriMatcher = buildUriMatcher();

    private DatabaseHelper dbHelper;

    private CacheUpdater cacheUpdater;

    /**
     * "*" matches any single segment, so records/abc also matches RECORDS_ID. Any URI that is not
     * registered here maps to NO_MATCH and reaches the default branches, which throw.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH); // build the matcher object
        final String authority = "nz.co.example.timetracker";

        uriMatcher.addURI(authority, "records", RECORDS);
        uriMatcher.addURI(authority, "records/*", RECORDS_ID);
        uriMatcher.addURI(authority, "categories", CATEGORIES);
        uriMatcher.addURI(authority, "categories/*", CATEGORIES_ID);
        return uriMatcher;
    }

    /**
     * Builds a single-table selection, used by delete and update, where a join cannot be the
     * target. The caller's own selection is ANDed on afterwards through builder.where.
     */
    private SelectionBuilder buildSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = uriMatcher.match(uri);
        switch (match) {
            case CATEGORIES: {
                builder.table("categories");
                return builder;
            }
            case CATEGORIES_ID: {
                // Records.getIdFromUri only reads path segment 1, so it works for a categories/7
                // URI as well.
                final String id = Records.getIdFromUri(uri);
                builder.table("categories");
                builder.where("_id=?", id);
                return builder;
            }
            case RECORDS: {
                builder.table("records");
                return builder;
            }
            case RECORDS_ID: {
                final String id = Records.getIdFromUri(uri);
                builder.table("records");
                builder.where("_id=?", id);
                return builder;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Builds the selection used by query. For records it lists both tables and adds the join
     * condition, so every record row carries its category's columns.
     */
    private SelectionBuilder buildSelection(Uri uri, int match) {
        final SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            case RECORDS: {
                builder.table("records,categories");
                builder.where("record_category_id=categories._id", new String[0]);
                return builder;
            }
            case RECORDS_ID: {
                final String id = Records.getIdFromUri(uri);
                builder.table("records,categories");
                builder.where("record_category_id=categories._id", new String[0]);
                // The id column is qualified as records._id because both joined tables have an _id
                // column, which would make a bare _id ambiguous.
                builder.where("records._id=?", id);
                return builder;
            }
            case CATEGORIES: {
                builder.table("categories");
                return builder;
            }
            case CATEGORIES_ID: {
                final String id = Records.getIdFromUri(uri);
                builder.table("categories");
                builder.where("_id=?", id);
                return builder;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Getting the writable database opens the file and runs DatabaseHelper.onCreate or
        // onUpgrade on first use.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSelection(uri);
        builder.where(selection, selectionArgs);
        final int rowCount = builder.delete(db);
        getContext().getContentResolver().notifyChange(uri, null);
        // A deleted category's records drop out of the records join, as in update.
        final int match = uriMatcher.match(uri);
        if (match == CATEGORIES || match == CATEGORIES_ID) {
            getContext().getContentResolver().notifyChange(Records.CONTENT_URI, null);
        }
        // Passing null to refresh is required because the chart cache depends on all records and
        // categories, not just the deleted rows.
        cacheUpdater.refresh(null);
        TimerNotifier.updateNotification(getContext());
        return rowCount;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        switch (match) {
            case CATEGORIES: {
                // insertOrThrow raises SQLException when a NOT NULL column is missing from values,
                // for example category_color, so no URI is returned for a failed row.
                final long id = db.insertOrThrow("categories", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                cacheUpdater.refresh(null);
                // The new row id, for example 5, becomes the URI categories/5, which callers parse
                // back with getIdFromUri.
                return Categories.buildUri(id);
            }
            case RECORDS: {
                final long id = db.insertOrThrow("records", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                TimerNotifier.updateNotification(getContext());
                cacheUpdater.refresh(null);
                return Records.buildUri(id);
            }
            default: {
                throw new UnsupportedOperationException("Unknown insert uri: " + uri);
            }
        }
    }

    @Override
    public boolean onCreate() {
        // Only the helper is constructed here. The database file is not opened until the first
        // get*Database call.
        dbHelper = new DatabaseHelper(getContext());
        cacheUpdater = new CacheUpdater(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final int match = uriMatcher.match(uri);
        // The match is computed once and passed on, so the join form of buildSelection is the one
        // used for reads.
        final SelectionBuilder builder = buildSelection(uri, match);
        builder.where(selection, selectionArgs);
        final Cursor cursor = builder.query(db, true, projection, sortOrder, null);
        final Context context = getContext();
        if (context != null) {
            // Registering the URI lets the cursor see notifyChange calls on it, including the
            // extra records notification sent when categories change.
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSelection(uri);
        builder.where(selection, selectionArgs);
        final int rowCount = builder.update(db, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // Renaming or recolouring a category changes the joined record rows, so record queries
        // must be told to reload as well.
        final int match = uriMatcher.match(uri);
        if (match == CATEGORIES || match == CATEGORIES_ID) {
            getContext().getContentResolver().notifyChange(Records.CONTENT_URI, null);
        }
        cacheUpdater.refresh(null);
        TimerNotifier.updateNotification(getContext());
        return rowCount;
    }
}

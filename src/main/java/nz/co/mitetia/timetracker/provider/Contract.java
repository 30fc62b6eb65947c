/*
 * Defines the content URIs for the records and categories tables under one authority, and builds
 * or parses per-row URIs. Each row URI is the table URI with the numeric id appended as the second
 * path segment.
 */
package nz.co.mitetia.timetracker.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class Contract {
    public static final Uri BASE_URI = Uri.parse("content://nz.co.example.timetracker");

    public interface RecordsTable {
    }

    public interface CategoriesTable {
    }

    public static class Records implements RecordsTable, BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("records").build();

        public static Uri buildUri(long id) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
        }

        public static String getIdFromUri(Uri record) {
            // Returns path segment 1, so for the path records/42 the segments are [records, 42]
            // and this gives "42"; a table URI with no id segment makes get(1) throw
            // IndexOutOfBoundsException.
            return record.getPathSegments().get(1);
        }
    }

    public static class Categories implements CategoriesTable, BaseColumns {
        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("categories").build();

        public static Uri buildUri(long id) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
        }

        public static String getIdFromUri(Uri category) {
            // Same rule as Records.getIdFromUri: segment 1 of categories/7 is "7".
            return category.getPathSegments().get(1);
        }
    }
}

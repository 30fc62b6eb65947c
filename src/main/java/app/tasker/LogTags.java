/*
 * Builds Android log tags prefixed "timetracker_", cut to stay within a 23-character limit.
 */
package app.tasker;

public class LogTags {
    private static final String TAG = getTag(LogTags.class);
    private static final int PREFIX_LENGTH = 12;

    private LogTags() {}

    public static String getTag(Class clazz) { return buildTag(clazz.getSimpleName()); }

    public static String buildTag(String suffix) {
        int LENGTH_LIMIT = 23;
        int SUFFIX_LENGTH_LIMIT = LENGTH_LIMIT - PREFIX_LENGTH;
        if (suffix.length() > SUFFIX_LENGTH_LIMIT) {
            // Eleven characters are left, yet ten are kept: "DatabaseMigrator" gives
            // "timetracker_DatabaseMi", 22 characters.
            return "timetracker_" + suffix.substring(0, SUFFIX_LENGTH_LIMIT - 1);
        }
        return "timetracker_" + suffix;
    }
}

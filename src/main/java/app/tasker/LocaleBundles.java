/*
 * Builds the Bundle that a host app stores for this plug-in, and checks Bundles that come back.
 * createBundle writes five keys, plus a sixth variable-replace key for variable categories, and
 * isBundleValid accepts only that shape with a non-empty name. The numeric and boolean readers
 * fall back to 0 or false when a key is missing. clearCorruptBundle empties any Bundle whose
 * contents cannot be unparceled.
 */
package app.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import app.chart.Category;

import nz.co.mitetia.timetracker.R;

/**
 * Helpers for creating, reading and validating the plug-in's Bundles.
 */
public final class LocaleBundles {

    public static final String BUNDLE_EXTRA_INT_VERSION_CODE = "com.example.timetracker.extra.INT_VERSION_CODE"; //$NON-NLS-1$
    public static final String BUNDLE_EXTRA_LONG_CATEGORY_ID = "com.example.timetracker.extra.LONG_CATEGORY_ID"; //$NON-NLS-1$
    public static final String BUNDLE_EXTRA_STRING_CATEGORY_NAME = "com.example.timetracker.extra.STRING_CATEGORY_NAME"; //$NON-NLS-1$
    public static final String BUNDLE_EXTRA_INT_DEFAULT_ACTION = "com.example.timetracker.extra.INT_DEFAULT_ACTION"; //$NON-NLS-1$
    public static final String BUNDLE_EXTRA_BOOL_VARIABLE = "com.example.timetracker.extra.BOOL_VARIABLE"; //$NON-NLS-1$

    public static String getCategoryName(final Bundle bundle) {
        return bundle.getString(BUNDLE_EXTRA_STRING_CATEGORY_NAME);
    }

    public static long getRequiredCategoryId(final Bundle bundle) {
        return bundle.getLong(BUNDLE_EXTRA_LONG_CATEGORY_ID);
    }

    public static long getCategoryId(final Bundle bundle) {
        return bundle.getLong(BUNDLE_EXTRA_LONG_CATEGORY_ID, 0);
    }

    public static int getDefaultAction(final Bundle bundle) {
        return bundle.getInt(BUNDLE_EXTRA_INT_DEFAULT_ACTION, 0);
    }

    /**
     * Returns false for a null intent or for an intent with no extras; otherwise it returns true
     * only when its extras could not be read and were cleared.
     */
    public static boolean isIntentBundleCorrupt(final Intent intent) {
        if (null == intent) {
            return false;
        }

        return clearCorruptBundle(intent.getExtras());
    }

    public static boolean clearCorruptBundle(final Bundle bundle) {
        if (null == bundle) {
            return false;
        }

        boolean cleared = true;

        try {
            // Any Bundle lookup unparcels the contents first, so this call is the read that fails
            // on bad data. A failure here empties the Bundle, so later reads find no keys instead
            // of throwing.
            bundle.containsKey(null);
            cleared = false;
        } catch (final Exception e) {
            bundle.clear();
        }

        return cleared;
    }

    public static boolean isVariable(final Bundle bundle) {
        return bundle.getBoolean(BUNDLE_EXTRA_BOOL_VARIABLE, false);
    }

    public static boolean isBundleValid(final Bundle bundle) {
        if (null == bundle) {
            return false;
        }

        if (!bundle.containsKey(BUNDLE_EXTRA_INT_VERSION_CODE)) {
            return false;
        }

        if (!bundle.containsKey(BUNDLE_EXTRA_LONG_CATEGORY_ID)) {
            return false;
        }

        if (!bundle.containsKey(BUNDLE_EXTRA_STRING_CATEGORY_NAME)) {
            return false;
        }

        if (!bundle.containsKey(BUNDLE_EXTRA_INT_DEFAULT_ACTION)) {
            return false;
        }

        if (!bundle.containsKey(BUNDLE_EXTRA_BOOL_VARIABLE)) {
            return false;
        }

        // Five keys is the plain form. Six keys are allowed only when the sixth is the
        // variable-replace key that createBundle adds. Example: a variable bundle with that key
        // passes, while any other sixth extra makes it fail.
        if ((bundle.keySet().size() != 5) &&
                (bundle.keySet().size() != 6 || !bundle.containsKey("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS"))) {
            return false;
        }

        // A null or empty name fails even when every expected key is present.
        return !TextUtils.isEmpty(bundle.getString(BUNDLE_EXTRA_STRING_CATEGORY_NAME));
    }

    public static String buildBlurb(Context context, Category category, int defaultAction) {
        int maxBlurbLength = context.getResources().getInteger(R.integer.twofortyfouram_locale_maximum_blurb_length);

        String text = category
                .getName() + " - " + context.getString(LocaleBundles.getActionDescriptionId(defaultAction));

        // Example: with a limit of 10, the text "Work - Start" is cut to "Work - Sta".
        if (text.length() > maxBlurbLength) {
            return text.substring(0, maxBlurbLength);
        }

        return text;
    }

    public static Bundle createBundle(Context context, Category category, int defaultAction) {
        final Bundle result = new Bundle();
        result.putInt(BUNDLE_EXTRA_INT_VERSION_CODE, getVersionCode(context));
        result.putInt(BUNDLE_EXTRA_INT_DEFAULT_ACTION, defaultAction);
        result.putLong(BUNDLE_EXTRA_LONG_CATEGORY_ID, category.getId());
        result.putString(BUNDLE_EXTRA_STRING_CATEGORY_NAME, category.getName());
        result.putBoolean(BUNDLE_EXTRA_BOOL_VARIABLE, category.isVariable());
        if (category.isVariable()) {
            // The value marks the name key as the one open to variable replacement; this is the
            // sixth key that isBundleValid allows.
            result.putString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS", BUNDLE_EXTRA_STRING_CATEGORY_NAME);
        }

        return result;
    }

    public static int getActionDescriptionId(int action) {
        // 1 and 2 map to start and end. Any other value, including the 0 that getDefaultAction
        // returns for a missing key, gets the toggle description.
        switch (action) {
            case 1:
                return R.string.action_description_start;
            case 2:
                return R.string.action_description_end;
            default:
                return R.string.action_description_toggle;
        }
    }

    private static int getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (UnsupportedOperationException e) {
            // package info unavailable, fall back to the minimum
            return 1;
        } catch (Exception e) {
            // Other failures, such as the package not being found by name, are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}

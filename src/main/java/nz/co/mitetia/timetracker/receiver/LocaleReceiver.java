/*
 * Handles plugin FIRE_SETTING broadcasts by resolving a category from the bundle and toggling its
 * timer record. Bundles recognised by DatabaseMigrator.hasVersionExtras are first rebuilt into the
 * current format. A category can be found by name and created with a random palette colour if
 * absent, or looked up by a fixed id. The chosen action decides whether the toggle runs given the
 * current state, and a toast reports the outcome.
 */
package nz.co.mitetia.timetracker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.Toast;

import app.chart.Category;
import app.chart.RecordRepository;
import app.tasker.DatabaseMigrator;
import app.tasker.LocaleBundles;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

import nz.co.mitetia.timetracker.R;
import nz.co.mitetia.timetracker.provider.Contract;

public class LocaleReceiver extends BroadcastReceiver {
    /**
     * Picks an entry from the category_colors array, clears the alpha byte and formats the rest as
     * six hex digits, so 0xFF2196F3 becomes "#2196F3".
     */
    private static String pickRandomColor(Context context) {
        int[] defaultColorValues = context.getResources().getIntArray(R.array.category_colors);
        Random rnd = new Random();
        int rawColor = defaultColorValues[rnd.nextInt(defaultColorValues.length)] & 0x00ffffff;
        return String.format("#%06X", rawColor);
    }

    /**
     * Called when Tasker wants to fulfill the setting
     *
     * @param context
     * @param bundle  to perform a fire setting action
     */
    private void fireSetting(Context context, Bundle bundle) {
        // An invalid bundle is ignored silently, with no toast.
        if (!LocaleBundles.isBundleValid(bundle)) return;
        // pluck pertinent data out of the bundle
        String categoryName = LocaleBundles.getCategoryName(bundle);
        int selectedAction = LocaleBundles.getDefaultAction(bundle);

        RecordRepository repository = new RecordRepository(context);

        Category category;

        // Name-based bundles look the category up by name and insert a new one if none exists, so
        // the category returned is never null on this path.
        if (LocaleBundles.isVariable(bundle)) {
            category = repository.findByName(categoryName);
            if (category == null) {
                String color = pickRandomColor(context);
                category = new Category(categoryName, color);
                Uri uri = context.getContentResolver().insert(Contract.Categories.CONTENT_URI,
                        category.toContentValues(false));
                // The inserted row's id is read back from the returned URI's last segment and
                // stored on the in-memory category.
                long id = Long.valueOf(Contract.Categories.getIdFromUri(uri));
                category.setId(id);
            }
        } else {
            long id = LocaleBundles.getRequiredCategoryId(bundle);
            // An id whose category was deleted gives null here, which leads to the no-category
            // toast below.
            category = repository.findById(id);
        }

        String message;

        if (category == null) {
            String rawString = context.getResources().getString(R.string.toast_no_category);
            message = String.format(rawString, categoryName);
        } else {
            boolean running = repository.isRunning(category.getId());

            // Action 0 always toggles. Action 1 proceeds only when no record is running and action
            // 2 only when one is. Any other value does nothing, and in those skipped cases no
            // toast is shown.
            switch (selectedAction) {
                case 0:
                    break;
                case 1:
                    if (running) return;
                    break;
                case 2:
                    if (!running) return;
                    break;
                default:
                    return;
            }

            HashSet<Long> ids = new HashSet<Long>();
            ids.add(category.getId());
            // With a single id in the set, the returned list is read at index 0 below.
            List<Long> durations = repository.toggle(ids);

            if (running) {
                // The duration is in milliseconds, so 95000 ms becomes 95 s, which
                // formatElapsedTime renders as "01:35".
                long elapsed = durations.get(0);
                String elapsedTime = DateUtils.formatElapsedTime(elapsed / 1000);
                String rawString = context.getResources().getString(R.string.toast_updated_record);
                message = String.format(rawString, categoryName, elapsedTime);
            } else {
                String rawString = context.getResources().getString(R.string.toast_new_record);
                message = String.format(rawString, categoryName);
            }
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other intent action is ignored.
        if (!"com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent.getAction())) {
            return;
        }
        LocaleBundles.isIntentBundleCorrupt(intent);

        Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        LocaleBundles.clearCorruptBundle(bundle);

        // Such bundles are rebuilt around the name stored in the bundle with action 0, which
        // fireSetting treats as an unconditional toggle.
        if (DatabaseMigrator.hasVersionExtras(bundle)) {
            String categoryName = bundle.getString("com.yourcompany.yourapp.extra.STRING_MESSAGE");
            Category category = new Category(categoryName, true);
            bundle = LocaleBundles.createBundle(context, category, 0);
        }

        fireSetting(context, bundle);
    }
}

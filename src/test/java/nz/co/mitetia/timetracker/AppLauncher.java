/*
 * Starts whatever activity the manifest declares as the launcher and prints its title, its visible
 * list rows, its empty-state text when visible, and its toolbar menu titles. Nothing is asserted;
 * the printed output is the result.
 */
package nz.co.mitetia.timetracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: resolves the launcher activity from the manifest, starts it and
 * prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // AsyncTask background work runs on the calling thread, so it finishes before the looper
        // is idled.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the messages posted during setup so the screen shows its loaded data.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Started " + launcher.getName());
        System.out.println("Title: " + activity.getTitle());
        RecyclerView list = activity.findViewById(android.R.id.list);
        // Only children that are laid out get printed, which may be fewer than the adapter's
        // items.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Row: " + texts(list.getChildAt(i)));
        }
        View empty = activity.findViewById(android.R.id.empty);
        if (empty != null && empty.getVisibility() == View.VISIBLE) {
            System.out.println("Empty: " + texts(empty));
        }
        Menu menu = ((Toolbar) activity.findViewById(R.id.app_bar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
    }

    /**
     * Flattens a view's text. A TextView gives its own text; a group joins the non-empty texts of
     * its children, depth first, with " | "; any other view gives an empty string. A row holding
     * TextViews "Work" and "30:00" prints "Work | 30:00".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    texts.append(texts.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return texts.toString();
    }
}

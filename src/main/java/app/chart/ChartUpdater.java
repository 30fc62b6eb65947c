package app.chart;

import android.app.Activity;

/**
 * Tells the plug-in that a record changes. Only called while PluginFeatures is on, which it never
 * is, so it does nothing.
 */
public class ChartUpdater {

    public ChartUpdater(Activity activity) {
    }

    public void updateRecord(long recordId) {
    }
}

package app.core.time.tracker.chart;

import android.content.Context;
import android.os.Bundle;

import app.chart.CacheUpdater;

/**
 * Exchanges records with the plug-in. Only called while PluginFeatures is on, which it never is,
 * so it does nothing.
 */
public class RecordSync {

    public RecordSync(Context context) {
    }

    public void handleExtras(Bundle extras) {
    }

    public void pullRecords(CacheUpdater.Listener listener) {
    }
}

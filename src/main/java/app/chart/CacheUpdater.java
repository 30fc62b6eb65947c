package app.chart;

import android.content.Context;

import java.util.HashSet;

/**
 * The plug-in's cache of the data, refreshed after every change. The plug-in features are off
 * (PluginFeatures), so there is nothing cached: refresh does nothing and toggleRecords lets every
 * category through.
 */
public class CacheUpdater {

    /**
     * Told when a refresh started by the caller is over; it has no callbacks.
     */
    public interface Listener {
    }

    public CacheUpdater(Context context) {
    }

    public void refresh(Listener listener) {
    }

    public static HashSet<Long> toggleRecords(Context context, RecordRepository repository, HashSet<Long> categoryIds) {
        return categoryIds;
    }
}

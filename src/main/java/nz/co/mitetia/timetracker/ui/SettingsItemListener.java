/*
 * Implements CacheUpdater.Listener and keeps the settings fragment passed to its constructor in a
 * final field.
 */
package nz.co.mitetia.timetracker.ui;

import app.chart.CacheUpdater;

class SettingsItemListener implements CacheUpdater.Listener {
    final SettingsActivity.SettingsFragment owner;

    SettingsItemListener(SettingsActivity.SettingsFragment owner) {
        this.owner = owner;
    }
}

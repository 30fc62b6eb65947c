/*
 * Hosts a preference screen with CSV export, an optional pull of records, and a notification
 * setting. The activity adds SettingsFragment once and owns a progress bar, which the fragment and
 * its export task switch through showProgress. Export is an AsyncTask: the background step builds
 * CSV text from all records, and the main-thread step writes a file to the app's external files
 * directory and offers it through a chooser. Pull is shown only when plug-in features are enabled;
 * it starts RecordSync with a SettingsItemListener callback.
 */
package nz.co.mitetia.timetracker.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.chart.RecordRepository;
import app.core.time.tracker.chart.RecordSync;
import app.chart.TimeRecord;
import app.notification.TimerNotifier;
import app.tasker.PluginFeatures;
import nz.co.mitetia.timetracker.R;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Found in onCreate, so showProgress works only after the activity's content view is set.
     */
    private ProgressBar progressBar;

    @SuppressWarnings("deprecation")
    public static class SettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

        /**
         * Holds only the latest export; a new click cancels the previous one.
         */
        private ExportTask exportTask;

        private void loadPreferences() {
            addPreferencesFromResource(R.xml.preferences);
            findPreference("pref_export").setOnPreferenceClickListener(this);
            // When the feature is off, the pull preference is removed rather than just left
            // without a listener.
            if (PluginFeatures.isEnabled()) {
                findPreference("pref_pull").setOnPreferenceClickListener(this);
            } else {
                getPreferenceScreen().removePreference(findPreference("pref_pull"));
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            loadPreferences();
            // Registered here and unregistered in onDestroy on the same default preferences.
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // A running export needs this fragment's activity, which is gone after this.
            if (exportTask != null) {
                // With cancel(true), AsyncTask skips onPostExecute, so no file write touches a
                // missing activity.
                exportTask.cancel(true);
            }
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if ("pref_export".equals(preference.getKey())) {
                // Cancelling the previous task keeps just one export's result to be written.
                if (exportTask != null) {
                    exportTask.cancel(true);
                }
                exportTask = new ExportTask();
                exportTask.execute();
            } else if ("pref_pull".equals(preference.getKey())) {
                ((SettingsActivity) getActivity()).showProgress(true);
                new RecordSync(getActivity()).pullRecords(new SettingsItemListener(this));
            }
            return true;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only this key refreshes the notification; other keys are ignored.
            if ("pref_show_notifications".equals(key)) {
                TimerNotifier.updateNotification(getActivity().getApplicationContext());
            }
        }

        private class ExportTask extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                ((SettingsActivity) getActivity()).showProgress(true);
            }

            @Override
            protected String doInBackground(Void... params) {
                // Runs off the main thread and reads every record at once.
                List<TimeRecord> records = new RecordRepository(getActivity()).getAllRecords();

                StringBuilder csvBuilder = new StringBuilder();

                // Headers
                csvBuilder.append("Category,Start time,End time");
                csvBuilder.append("\n");

                // Records
                SimpleDateFormat extraLongDate =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                for (TimeRecord record : records) {
                    // A title with a comma, quote or line break is quoted, its quotes doubled.
                    String title = record.getTitle();
                    // (?s) lets the dot match line breaks. For example, a"b,c is written as
                    // "a""b,c".
                    csvBuilder.append(title.matches("(?s).*[,\"\r\n].*")
                            ? "\"" + title.replace("\"", "\"\"") + "\"" : title);
                    csvBuilder.append(",");
                    csvBuilder.append(extraLongDate.format(new Date(
                            record.getAdjustedStart())));
                    csvBuilder.append(",");
                    // An end of 0 writes an empty field, so the row ends in a trailing comma.
                    csvBuilder.append(record.getAdjustedEnd() == 0 ? "" : extraLongDate.format(new Date(
                            record.getAdjustedEnd())));
                    csvBuilder.append("\n");

                    // Checked after each row; a cancelled task's partial text never reaches
                    // onPostExecute.
                    if (isCancelled()) {
                        break;
                    }
                }

                return csvBuilder.toString();
            }

            @Override
            protected void onPostExecute(String csv) {
                ((SettingsActivity) getActivity()).showProgress(false);

                SimpleDateFormat exportFormat =
                        new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
                // The name is timestamped to the second, so two exports in the same second share a
                // file name.
                String filename = "timetracker-" + exportFormat.format(new Date()) + ".csv";

                File csvFile = new File(getActivity().getExternalFilesDir(null), filename);

                try {
                    FileOutputStream fos = new FileOutputStream(csvFile);
                    try {
                        // getBytes uses the platform default charset, which is UTF-8 on Android.
                        fos.write(csv.getBytes());
                    } finally {
                        fos.close();
                    }

                    // SENDTO with mailto data aims the chooser at apps that handle mailto, with
                    // the file attached as the stream.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setType("text/html");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.export_subject));
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(csvFile));
                    intent.setData(Uri.parse("mailto:"));

                    getActivity().startActivity(Intent.createChooser(intent, "Send log via"));
                } catch (IOException e) {
                    // Any write failure is shown as a toast with the exception's message.
                    Toast.makeText(getActivity(), e.getLocalizedMessage(),
                                   Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    public void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        progressBar = findViewById(android.R.id.progress);

        // Same 72dp start inset as the plug-in config screen, in pixels for this density.
        int height = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
        Toolbar toolbar = findViewById(R.id.app_bar);
        toolbar.setContentInsetsRelative(height, 0);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Added only on first creation; after recreation the FragmentManager restores the
        // fragment, so adding again would duplicate it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new SettingsFragment())
                    .commit();
        }
    }
}

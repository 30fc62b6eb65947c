/*
 * Shows, updates or removes one ongoing notification for the records that
 * RecordRepository.getActive returns. With no active records, or with the preference off, it
 * cancels the notification. With several, it shows their count and their titles joined by commas.
 * With one, it shows the title, a start-time line, a chronometer and an end-timer action that
 * opens RecordsActivity with the record's category id. Every call posts or cancels under the same
 * id, so each call replaces the last notification.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;

import app.chart.RecordRepository;
import app.chart.TimeRecord;

import app.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nz.co.mitetia.timetracker.R;
import nz.co.mitetia.timetracker.ui.RecordsActivity;

public class TimerNotifier {

    /**
     * Every post and cancel uses this id, so there is at most one timer notification at a time.
     */
    private static int notificationId = 100;

    public static void updateNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        List<TimeRecord> records = new RecordRepository(context).getActive();
        int timers = records.size();

        // Notifications show unless the preference has been set to false.
        boolean notificationsEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_show_notifications", true);

        if (timers == 0 || !notificationsEnabled) {
            notificationManager.cancel(notificationId);
        } else {

            Intent notificationIntent = new Intent(context, RecordsActivity.class);
            // If RecordsActivity is already in the task, the activities above it are cleared and,
            // with SINGLE_TOP, the existing instance gets the intent instead of a new one being
            // created.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.setAction(Intent.ACTION_MAIN);

            PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            Resources resources = context.getResources();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "timers");
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setContentIntent(intent);
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            builder.setColor(resources.getColor(R.color.theme_primary_dark));

            if (timers > 1) {

                String[] titles = new String[records.size()];
                for (TimeRecord r : records) {
                    titles[records.indexOf(r)] = r.getTitle();
                }
                String text = TextUtils.join(", ", titles);
                builder.setContentTitle(String.format(resources.getString(R.string.notification_title), timers));
                builder.setNumber(timers);
                builder.setContentText(text);
            } else {

                TimeRecord record = records.get(0);

                Date today = new Date();
                Date timerDate = new Date(record.getAdjustedStart());

                String textFormat = resources.getString(R.string.notification_active_since);
                String clock = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(timerDate);
                String text;

                // Example: a timer started at 08:05 today shows just the clock. One started at
                // 23:10 on the day before shows the clock plus " yesterday". Anything older shows
                // its day and month instead of a clock.
                if (DateUtil.isSameDay(today, timerDate)) {
                    text = String.format(textFormat, clock);
                } else if (DateUtil.isSameDay(new Date(today.getTime() - DateUtils.DAY_IN_MILLIS), timerDate)) {
                    text = String.format(textFormat, clock) + " yesterday";
                } else {
                    text = String.format(textFormat, new SimpleDateFormat("dd-MMM", Locale.getDefault()).format(timerDate));
                }

                Intent endIntent = new Intent(context, RecordsActivity.class);
                endIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // This extra tells RecordsActivity which category's timer the end action refers
                // to.
                endIntent.putExtra("extra_category_id", record.getCategoryId());

                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so the extra always
                // holds this record's category id.
                PendingIntent endPendingIntent = PendingIntent.getActivity(context, 1, endIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                builder.setContentTitle(record.getTitle());
                builder.setContentText(text);
                builder.addAction(R.drawable.ic_tick_24dp, resources.getString(R.string.end_timer), endPendingIntent);
                builder.setUsesChronometer(true);
                // The chronometer counts up from this time, so the elapsed time runs from the
                // record's shifted start.
                builder.setWhen(record.getAdjustedStart());
            }
            // From Android O on, a notification is only shown once its channel exists; creating it
            // again with the same id does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("timers", "Active timers", NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(notificationId, builder.build());
        }
    }
}

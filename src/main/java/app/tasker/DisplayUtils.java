package app.tasker;

import android.graphics.Color;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.DateUtil;

public class DisplayUtils {

    /** Darken a color by 20 percent. */
    public static int darkenColor(int color) {
        // HSVToColor returns full alpha, so any translucency in the input color is lost.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    /** Format a day label as Today, Yesterday, or an "EEE, LLL dd, yyyy" date. */
    public static String formatDateLabel(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, LLL dd, yyyy", Locale.getDefault());
        Date now = new Date();
        if (DateUtil.isSameDay(date, now)) {
            return "Today";
        } else if (DateUtil.isSameDay(date, new Date(now.getTime() - 24 * 60 * 60 * 1000))) {
            return "Yesterday";
        } else {
            return sdf.format(date);
        }
    }
}

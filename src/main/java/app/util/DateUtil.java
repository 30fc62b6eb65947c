package app.util;

import org.apache.commons.lang3.time.DateUtils;

import java.util.Date;

public class DateUtil {

    /**
     * True when both dates fall on the same calendar day in the default time zone.
     */
    public static boolean isSameDay(Date first, Date second) {
        return DateUtils.isSameDay(first, second);
    }
}

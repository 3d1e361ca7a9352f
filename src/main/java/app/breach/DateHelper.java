package app.breach;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.util.locale.LocaleHelper;

/**
 * Class which extends {@link DateUtils} to provide access to additional date utility methods.
 */
public class DateHelper extends DateUtils {

    /**
     * This is the zero value for DateUtils flag arguments.
     */
    public static final int NO_FLAGS = 0;

    public static Date addDays(Date date, int n) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // A negative n goes back in time. Month and year roll over, so the last day of a month
        // plus 1 is the first of the next month. The default time zone is used.
        cal.add(Calendar.DATE, n);
        return cal.getTime();
    }

    /**
     * Get the start of tomorrow, relative to the given day.
     * Brings the date to e.g. Tuesday 00:00 when the given date was Monday 01:00.
     *
     * @param date to use the day of
     * @return the start of tomorrow
     */
    public static Date tomorrowMidnight(long date) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(new Date(date));

        // The day is added before truncating, so Monday 23:30 becomes Tuesday 23:30 and then
        // Tuesday 00:00.
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);

        // Formatting and parsing with a day-only pattern drops the time of day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date returnDate;
        try {
            returnDate = dateFormat.parse(dateFormat.format(tomorrow.getTime()));
        } catch (ParseException ignored) {
            // If parsing fails, the input instant is returned unchanged rather than tomorrow.
            returnDate = new Date(date);
        }
        return returnDate;
    }

    /**
     * Format a timestamp to the default date and time format of the given context.
     *
     * @param context   to identify the application locale
     * @param timeStamp the time stamp to format
     * @return a formatted time stamp string
     */
    public static String formatDateTime(Context context, long timeStamp) {
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        // The hour pattern follows the device's 24-hour setting, and day and month names use
        // LocaleHelper's locale.
        String time = new StringBuilder("EEE, d MMM yyyy ")
                .append(is24HourFormat ? "HH:mm" : "hh:mm a")
                .toString();

        return new SimpleDateFormat(time, LocaleHelper.getLocale(context)).format(new Date(timeStamp));
    }
}

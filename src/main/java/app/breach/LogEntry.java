package app.breach;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogEntry {

    // Represents a single log entry of a scan report.
    @SerializedName("mTime")
    private String time;

    /**
     * The JSON keys differ from the field names. Fields can be renamed, but changing a key breaks
     * reading stored entries.
     */
    @SerializedName("mEvent")
    private String event;

    /**
     * Create a new log entry with the given log entry message.
     * The log entry timestamp is automatically set to the current time.
     *
     * @param event the message for the log entry.
     */
    public LogEntry(String event) {
        // This is fourteen digits from year to second, in the default time zone, fixed at
        // construction.
        this.time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        this.event = event;
    }

    /* Getters */

    public String getEvent() {
        return event;
    }

    public String getTime() {
        return time;
    }
}

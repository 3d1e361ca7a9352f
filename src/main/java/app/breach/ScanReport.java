package app.breach;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ScanReport {

    // Represents a single scan report.
    @SerializedName("logfile")
    public ArrayList<LogEntry> logs = new ArrayList<>();

    @SerializedName("date")
    public String date;

    /**
     * Warnings and threats share the app.scan.report.ScanReport type and differ only by JSON key.
     */
    @SerializedName("detectedWarnings")
    public ArrayList<app.scan.report.ScanReport> warnings = new ArrayList<>();

    @SerializedName("detectedThreats")
    public ArrayList<app.scan.report.ScanReport> threats = new ArrayList<>();

    public ScanReport(Date startDate) {
        // This is eight digits, day only, and the start date's time of day is dropped.
        this.date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(startDate);
    }
}

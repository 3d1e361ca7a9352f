/*
 * Holds one log row as a numeric level and four strings, all fixed in the constructor.
 */
package app.details.adapter;

@SuppressWarnings("WeakerAccess")
public class LogRow {

    public final int level;
    public final String name;
    public final String date;
    public final String detail;
    public final String extra;

    public LogRow(int level, String name, String date, String detail, String extra) {
        this.level = level;
        this.name = name;
        this.date = date;
        this.detail = detail;
        this.extra = extra;
    }
}

/*
 * Adds a timestamped event at the front of today's statistics entry, then stores that entry
 * through Statistics.update.
 */
package com.renneza.security.lite.utility;

import android.content.Context;

import java.util.Date;

public class Logfile {
    public static void write(Context context, String entry) {
        Statistics.Statistic statistic = Statistics.get(context, new Date());
        statistic.logfile.add(0, new Statistics.Logfile(entry));
        Statistics.update(context, statistic);
    }
}

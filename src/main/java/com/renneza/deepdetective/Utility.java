/*
 * Static helpers: a file digest as zero-padded hex, reversible one-step character shifts and
 * reversal, boolean and substring checks, and a heuristic that counts an app as system when it has
 * a system flag or was first installed no later than the day a reference platform package was.
 * DateUtils.clean rounds both install times for that comparison, and the reference date is cached
 * in a static field after the first lookup.
 */
package com.renneza.deepdetective;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utility {

    /**
     * mode is a MessageDigest algorithm name; an unknown algorithm, a missing file or a read error
     * yields an empty string.
     */
    public static String calculateSHA(String mode, File file) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(mode);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }

        InputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return "";
        }

        byte[] bytes = new byte[8192];
        int byteCount;
        try {
            // Reads in 8 KB chunks until read returns -1, so a large file is hashed without
            // loading it whole.
            while ((byteCount = inputStream.read(bytes)) > 0) {
                digest.update(bytes, 0, byteCount);
            }
            byte[] hash = digest.digest();
            // Signum 1 reads the digest as a positive number, whose hex drops leading zeros; %32s
            // left-pads with spaces to at least 32 characters and replace turns them into zeros,
            // so a 30-digit value gains two.
            return String.format("%32s", new BigInteger(1, hash).toString(16)).replace(' ', '0');
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Adds one to every char; char arithmetic wraps modulo 65536, so decrease undoes this for
     * every input, e.g. abc becomes bcd and back.
     */
    public static String increase(String secret) {
        StringBuilder encryptedStringBuilder = new StringBuilder();
        for (char ch : secret.toCharArray()) {
            encryptedStringBuilder.append((char) (ch + 1));
        }
        return encryptedStringBuilder.toString();
    }

    public static String decrease(String secret) {
        StringBuilder encryptedStringBuilder = new StringBuilder();
        for (char ch : secret.toCharArray()) {
            encryptedStringBuilder.append((char) (ch - 1));
        }
        return encryptedStringBuilder.toString();
    }

    public static String reverse(String secret) {
        return new StringBuilder(secret).reverse().toString();
    }

    public static boolean areAllTrue(boolean[] array) {
        // An empty array returns true.
        for (boolean b : array) if (!b) return false;
        return true;
    }

    public static class StringUtils {
        private static boolean isEmpty(final CharSequence cs) {
            return cs == null || cs.length() == 0;
        }

        private static int indexOf(final CharSequence cs, final CharSequence searchChar, final int start) {
            return cs.toString().indexOf(searchChar.toString(), start);
        }

        /**
         * Counts non-overlapping matches: the search resumes past each hit, so aa in aaaa counts
         * 2, not 3; a null or empty argument gives 0.
         */
        public static int countMatches(final CharSequence str, final CharSequence subStr) {
            if (isEmpty(str) || isEmpty(subStr)) return 0;
            int count = 0;
            int idx = 0;
            while ((idx = indexOf(str, subStr, idx)) != -1) {
                count++;
                idx += subStr.length();
            }
            return count;
        }

    }

    public static class PackageUtils {
        /**
         * Reference install date, computed on first use and reused by every later call in the
         * process.
         */
        private static Date beforeInstallTime;

        public static boolean isSystemApp(PackageManager packageManager, ApplicationInfo applicationInfo) {
            if (applicationInfo == null) return true;
            if ((applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0)
                return true;
            try {
                // An app first installed on or before the reference package's install day counts
                // as system, since clean rounds both times up to the next midnight; any exception,
                // such as an unknown package, gives false.
                if (beforeInstallTime == null) beforeInstallTime = getSystemPackageInstallTime(packageManager);
                Date installTime = getPackageInstallTime(packageManager, applicationInfo.packageName);
                return installTime.compareTo(beforeInstallTime) <= 0;
            } catch (Exception ignored) {
            }
            return false;
        }

        private static Date getPackageInstallTime(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
            return DateUtils.clean(packageManager.getPackageInfo(packageName, 0).firstInstallTime);
        }

        /**
         * Tries these platform packages in order and uses the first one found; if none is found,
         * the current time is used unrounded.
         */
        private static Date getSystemPackageInstallTime(PackageManager packageManager) {
            try {
                return getPackageInstallTime(packageManager, "com.android.settings");
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            try {
                return getPackageInstallTime(packageManager, "com.android.systemui");
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            try {
                return getPackageInstallTime(packageManager, "com.android.bluetooth");
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            try {
                return getPackageInstallTime(packageManager, "com.android.mtp");
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            try {
                return getPackageInstallTime(packageManager, "com.android.shell");
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            try {
                return getPackageInstallTime(packageManager, "com.android.phone");
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            return new Date();
        }
    }

    public static class DateUtils extends android.text.format.DateUtils {
        /**
         * Returns midnight starting the day after installTime, in the default time zone: an
         * install at 15:40 becomes 00:00 of the next day, so installs on the same calendar day
         * compare equal. A parse failure returns the raw time.
         */
        static Date clean(long installTime) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(installTime));
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            String nextDay = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(calendar.getTime());
            try {
                return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(nextDay);
            } catch (ParseException ignored) {
            }
            return new Date(installTime);
        }
    }
}

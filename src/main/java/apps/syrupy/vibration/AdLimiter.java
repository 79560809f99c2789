/*
 * Caps ad clicks at six per 24-hour window, kept in default shared preferences as a click count
 * and a window-start time in seconds. isUnderLimit and recordAdClick both go through
 * getClickCount. Once the saved start is more than 86,400 seconds old or lies in the future,
 * getClickCount zeroes the count and restarts the window at the current time. A read can therefore
 * write preferences, and a window begins at the first read after the last one expires.
 */
package apps.syrupy.vibration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

abstract class AdLimiter {

    static boolean isUnderLimit(Context context) {
        return getClickCount(context) < 6L;
    }

    static void recordAdClick(Context context) {
        incrementClicks(context);
    }

    static int getClickCount(Context context) {
        int c = 0;
        // Example: the start is 0 on first use, so at now 100000 the test 0 >= 13600 fails, the
        // count resets and 0 is returned.
        if (getLastInterval(context) >= (nowSeconds() - (60*60*24L)) && nowSeconds() >= getLastInterval(context)) {
            c = PreferenceManager.getDefaultSharedPreferences(context).getInt("adlim_clks", 0);
        }
        else {
            resetClickCount(context);
            saveLastInterval(context);
        }
        return c;
    }

    static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    static long getLastInterval(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("adlim_lastinterval", 0);
    }

    static void saveLastInterval(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("adlim_lastinterval", nowSeconds());
        editor.commit();
    }

    static void incrementClicks(Context context) {
        // getClickCount may reset the window first, so a click after expiry stores 1, not the old
        // count plus one.
        int c = getClickCount(context) + 1;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("adlim_clks", c);
        editor.commit();
    }


    static void resetClickCount(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("adlim_clks", 0);
        editor.commit();
    }
}

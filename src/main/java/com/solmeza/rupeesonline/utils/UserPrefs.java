/*
 * Wraps the default SharedPreferences in static helpers that store strings and ints by key or
 * clear everything, each writing synchronously with commit. Every static helper calls init first,
 * refreshing the shared sp field from the given context.
 */
package com.solmeza.rupeesonline.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserPrefs {
    public static SharedPreferences sp;
    private static final String KEY_NOTIFICATIONS = "notifications";
    public static boolean isShare, isBookmark;
    public static int totalAmount;
    public static float payment = 0;
    public static String otp;

    public static int totalComment;

    private static void init(Context con) {
        sp = PreferenceManager.getDefaultSharedPreferences(con);
    }

    //setPrefs
    public static void setPrefs(Context con, String key, String value) {
        init(con);
        sp.edit().putString(key, value).commit();
    }

    //getPrefs
    public static String getPrefs(Context con, String key) {
        init(con);
        // Returns an empty string for a missing key, so callers cannot tell a missing key from a
        // stored empty value.
        return sp.getString(key, "");
    }

    public static void setMenuItemPrefs(Context con, String key, int value) {
        init(con);
        sp.edit().putInt(key, value).commit();
    }

    public static int getMenuItemPrefs(Context con, String key) {
        init(con);
        return sp.getInt(key, 0);
    }

    //resetPrefs
    public static void resetPrefs(Context con) {
        init(con);
        sp.edit().clear().commit();
    }

    /**
     * Appends to a "|"-joined list: "a" then "b" gives "a|b", and null means nothing is stored
     * yet. It uses sp directly, so a static helper must have set sp first.
     */
    public void addNotification(String notification) {
        // get old notifications
        String oldNotifications = getNotifications();

        if (oldNotifications != null) {
            oldNotifications += "|" + notification;
        } else {
            oldNotifications = notification;
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_NOTIFICATIONS, oldNotifications);
        editor.commit();
    }

    public String getNotifications() {
        return sp.getString(KEY_NOTIFICATIONS, null);
    }
}

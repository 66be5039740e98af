/*
 * Static helpers used by the screens: one-button alert dialogs, an email format check, a
 * connectivity check, debug logging and reformatting of server timestamps. None of them keeps
 * state.
 */
package com.solmeza.rupeesonline.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Patterns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {

    public static void showDialog(Context context, String title, String message) {
        // With no listener the OK button only dismisses the dialog.
        showDialog(context, title, message, null);
    }

    public static void showDialog(Context context, String title, String message,
                                  DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .show();
    }

    public static boolean isValidEmail(CharSequence text) {
        // Matches the platform's EMAIL_ADDRESS pattern against the whole text, so
        // "ann.example.com" fails for lack of an '@'.
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static void LogMessage(String tag, String message) {
        Log.d(tag, message);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The server's upload_date ("yyyy-MM-dd HH:mm:ss") as, for example, "05 Mar 2026, 02:30 PM";
     * text in another form comes back as it is.
     */
    public static String getDateTime(String date) {
        if (date == null) {
            return null;
        }
        try {
            // Parsing stops where the pattern ends and ignores the rest, so a timestamp with
            // trailing fractional seconds still converts, while a date with no time throws and is
            // returned unchanged. Locale.ENGLISH keeps month names and AM/PM in English on any
            // device.
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}

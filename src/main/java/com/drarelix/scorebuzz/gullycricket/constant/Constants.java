package com.drarelix.scorebuzz.gullycricket.constant;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * App-wide settings: the preference file and its keys, the backend address, paging and the
 * series filters, plus the network check and the alerts the screens share.
 */
public class Constants {

    // The backend; every call appends "api/<Name>.php", so it ends with "/". The system property
    // gully.backend.url points the app elsewhere on this machine (the tests set it).
    public static final String BASE_URL = System.getProperty("gully.backend.url", "https://localhost:8443/");
    // Connect and read timeout of the HttpsURLConnection call, in milliseconds.
    public static final int timeOut = 30000;
    // Page size of the series and match lists, sent on as the "pageCount" offset step.
    public static final int NUMBER_OF_ITEMS = 10;

    public static final String PREFS_NAME = "GullyCricketPrefs";
    public static final String SPLASH_SKIP = "SPLASH_SKIP";
    public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";
    public static final String LOGIN_RESPONSE = "LOGIN_RESPONSE";
    public static final String USER_ID = "USER_ID";
    public static final String IS_SCORER = "IS_SCORER";
    public static final String MATCH_ID = "MATCH_ID";
    public static final String TOURNAMENT_ID = "TOURNAMENT_ID";
    public static final String TELEPHONE = "TELEPHONE";

    public static final int SERIES_MY = 0;
    public static final int SERIES_ALL = 1;
    public static final int SERIES_LIVE = 0;
    public static final int SERIES_COMPLETED = 1;

    public static final int ALERT_INFO = 1;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // A toast, so the repeated calls of a polling screen do not stack dialogs.
    public static void internetAlert(Context context) {
        Toast.makeText(context, "No internet connection. Please check your network and try again.", Toast.LENGTH_LONG).show();
    }

    public static void showAlertDialog(Context context, int alertType, String title, String message) {
        new AlertDialog.Builder(context)
                .setIcon(alertType == ALERT_INFO ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}

package com.ixnelor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

/**
 * Process-wide state: the preferences the settings screen writes, the values the init answer
 * hands out, and what a notification asked the movie and series screens to open.
 */
public final class AppSettings {

    public enum AppState {
        INITIAL, LOADED
    }

    public enum ViewType {
        LIST(0), GRID(1), CARDS(2);

        public final int id;

        ViewType(int id) {
            this.id = id;
        }
    }

    public static boolean initialized = false;
    public static SharedPreferences preferences;
    public static Context appContext;

    public static String token = "";
    public static String tmdbApiKey = "";
    public static String urlQuery = "";

    // 2 opens the movie and 3 the series of the notification once its list has loaded
    public static int pendingTarget = 0;
    public static AppState state = AppState.INITIAL;

    public static ViewType viewType = ViewType.LIST;
    public static ViewType layout = ViewType.GRID;
    public static int theme = 0;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        initialized = true;
    }

    public static boolean isOffline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }
}

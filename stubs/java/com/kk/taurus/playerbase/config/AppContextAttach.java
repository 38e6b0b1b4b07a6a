// Stand-in for PlayerBase's com.kk.taurus.playerbase.config.AppContextAttach: holds the
// application context, which the Application attaches at start.
package com.kk.taurus.playerbase.config;

import android.content.Context;

public class AppContextAttach {
    private static Context appContext;

    public static void attach(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return appContext;
    }
}

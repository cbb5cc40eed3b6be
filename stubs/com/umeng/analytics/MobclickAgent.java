// Stand-in for Umeng analytics (a server that collects page visits): it keeps which page is
// showing, by class name, and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    /** The class name of the page last resumed and not yet paused, else null. */
    public static String currentPage;

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        currentPage = context.getClass().getName();
    }

    public static void onPause(Context context) {
        if (context.getClass().getName().equals(currentPage)) {
            currentPage = null;
        }
    }
}

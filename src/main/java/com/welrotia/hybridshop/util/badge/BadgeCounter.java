/*
 * Publishes a badge count as one broadcast. The broadcast carries the count and the package and
 * class of the app's launcher activity, found through the package manager's launch intent.
 */
package com.welrotia.hybridshop.util.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The count on the launcher icon, set through the launchers' BADGE_COUNT_UPDATE broadcast.
 */
public class BadgeCounter {

    /**
     * Throws IllegalStateException where the app has no launcher activity.
     */
    public static void setCount(Context context, int count) {
        // getLaunchIntentForPackage returns null when no activity is declared as the launcher,
        // which is the case the exception reports.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            throw new IllegalStateException("no launcher activity in " + context.getPackageName());
        }
        ComponentName launcher = launchIntent.getComponent();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }
}

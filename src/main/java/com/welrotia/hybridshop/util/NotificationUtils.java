/*
 * Asks NotificationManagerCompat whether this app may post notifications. Nothing is cached, so
 * each call returns the system's current answer.
 */
package com.welrotia.hybridshop.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class NotificationUtils {

    /**
     * Whether the system lets this app post notifications. Turned off in the system's settings,
     * the push switches open those settings instead of toggling.
     */
    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}

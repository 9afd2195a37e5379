/*
 * Forwards a push's raw data to the configured statistics endpoint as a JSON POST. Each call
 * starts one short-lived background thread, and the URL is read through MainActivity's shared
 * settings at the moment of the call.
 */
package com.welrotia.hybridshop.util;

import android.content.Context;

import com.welrotia.hybridshop.pinkboll.MainActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Push statistics: each push that PushWorker notifies is posted, as the request body, to the
 * statistics URL in the setting hs_push_stats_url. Without that setting nothing is sent.
 */
public class PushStatsReporter {

    public static void report(Context context, final String pushData) {
        final String statsUrl = MainActivity.getConfigValue("hs_push_stats_url");
        // A missing key, or settings that are not yet loaded, both make this call a no-op.
        if (statsUrl == null) {
            return;
        }
        // Sent off the main thread; a failure is only logged and never stops the notification.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(statsUrl).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(pushData.getBytes("UTF-8"));
                    out.close();
                    // getResponseCode waits for the server's reply. The response body is never
                    // read.
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    // Integer division keeps the hundreds digit: 204 gives 2 and passes, while 302
                    // gives 3 and 500 gives 5, and both of those are logged.
                    if (code / 100 != 2) {
                        AppLog.error("PushStats", "HTTP " + code + " from " + statsUrl);
                    }
                } catch (Exception e) {
                    AppLog.error("PushStats", e.toString());
                }
            }
        }).start();
    }
}

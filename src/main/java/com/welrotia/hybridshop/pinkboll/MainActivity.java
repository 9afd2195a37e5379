/*
 * Hosts the shop page and is the hub that other screens report back to. onCreate records the
 * running instance in a static field, loads the settings file once per process, opens the
 * configured home page and then any link passed by a tapped notification. onNewIntent repeats the
 * link step for an activity that is already running. The static config and instance are shared
 * with other classes: until this activity has been created, or a test has filled config,
 * getConfigValue answers null and the push switches have no instance to use.
 */
package com.welrotia.hybridshop.pinkboll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrotia.hybridshop.util.AppLog;
import com.welrotia.hybridshop.util.badge.BadgeCounter;

import org.json.JSONObject;

import java.io.InputStream;

/**
 * The launcher: the shop in a WebView, and a button that opens the side menu.
 */
public class MainActivity extends Activity {

    /**
     * Holds the most recently created MainActivity and is never cleared here; setPushStatus
     * reaches preferences through it.
     */
    public static Activity instance;

    /**
     * The app's settings, assets/config.json, loaded once; getConfigValue reads them.
     */
    static JSONObject config;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);

        // A config set beforehand, as the tests do, is kept. Otherwise loadConfig reads the
        // assets, and a failure leaves config null, so every setting then reads as absent.
        if (config == null) {
            config = loadConfig();
        }

        webView = findViewById(R.id.webview);
        // JavaScript is on for the shop pages. A plain WebViewClient keeps link navigation inside
        // this WebView rather than handing it to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MenuActivity.class));
            }
        });

        openLink(getConfigValue("hs_home_url"));
        // Started from a tapped notification: its link replaces the home page.
        openLink(getIntent().getStringExtra("com.welrotia.hybridshop.cmdurl"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this notification's intent instead of the one
        // that first created the activity.
        setIntent(intent);
        openLink(intent.getStringExtra("com.welrotia.hybridshop.cmdurl"));
    }

    private JSONObject loadConfig() {
        try {
            InputStream is = getAssets().open("config.json");
            byte[] bytes = new byte[is.available()];
            is.read(bytes);
            is.close();
            return new JSONObject(new String(bytes, "UTF-8"));
        } catch (Exception e) {
            AppLog.error("config", "config.json: " + e);
            return null;
        }
    }

    /**
     * The value of key in the app's settings; null where the key is absent or nothing is loaded.
     */
    public static String getConfigValue(String key) {
        // optString with a null fallback yields null for a missing key. A non-string value, such
        // as a number, comes back as its string form.
        return config != null ? config.optString(key, null) : null;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Loads the link unless it is empty.
     */
    public void openLink(String link) {
        // A null or empty link leaves the current page loaded, so a launch without the
        // notification extra keeps the home page.
        if (link != null && !link.isEmpty()) {
            loadUrl(link);
        }
    }

    public static void enablePush() {
        setPushStatus(true);
    }

    public static void disablePush() {
        setPushStatus(false);
    }

    private static void setPushStatus(boolean on) {
        // commit writes synchronously. instance must already be set, so both push switches depend
        // on a MainActivity having been created.
        instance.getSharedPreferences("PUSH_STATUS", Context.MODE_PRIVATE).edit().putBoolean("push_status", on).commit();
    }

    /**
     * The push list has marked every message read: the badge goes back to 0.
     */
    public void onPushListClosed() {
        getSharedPreferences("BADGE", Context.MODE_PRIVATE).edit().putInt("badge", 0).commit();
        // Both the stored count and the launcher icon are reset. setCount throws
        // IllegalStateException if the package has no launcher activity.
        BadgeCounter.setCount(this, 0);
    }
}

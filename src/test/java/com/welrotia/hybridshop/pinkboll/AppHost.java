/*
 * Boots whatever activity the manifest declares as the launcher, under Robolectric, and prints one
 * line about it: its class name, the last URL its WebView loaded and its menu button's text.
 */
package com.welrotia.hybridshop.pinkboll;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: Robolectric, the app's host here, starts the app's launcher activity
 * as a phone's launcher does and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is taken from the launch intent's component, not named here. asSubclass throws
        // ClassCastException if that class is not an Activity, and the view lookups below assume
        // MainActivity's layout ids.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println(activity.getLocalClassName() + " is running: the WebView loads "
                + shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl() + ", the button reads \""
                + ((Button) activity.findViewById(R.id.btn_menu)).getText() + "\"");
    }
}

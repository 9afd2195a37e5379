/*
 * Runs MainActivity through a real start: settings read from the assets, the home page load, the
 * menu button, and a link delivered as a new intent.
 */
package com.welrotia.hybridshop.pinkboll;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsHomeOpensMenuAndFollowsNotificationLink() {
        // Clearing config forces onCreate to read assets/config.json, whose home URL the first
        // assertion expects.
        MainActivity.config = null;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welrotia.hybridshop.pinkboll");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://example.com/", shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(R.id.btn_menu).performClick();
        assertEquals(MenuActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Intent tapped = new Intent(activity, MainActivity.class)
                .putExtra("com.welrotia.hybridshop.cmdurl", "https://example.com/event");
        // newIntent delivers the tapped notification to the existing activity, so the link arrives
        // through onNewIntent rather than onCreate.
        controller.newIntent(tapped);
        assertEquals("https://example.com/event", shadowOf(webView).getLastLoadedUrl());
    }
}

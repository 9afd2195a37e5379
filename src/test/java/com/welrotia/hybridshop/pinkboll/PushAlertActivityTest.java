/*
 * Starts PushAlertActivity with a full set of cmd extras, then checks both the text it shows and
 * the hand-off of the link to a running MainActivity.
 */
package com.welrotia.hybridshop.pinkboll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushAlertActivityTest {

    @Test
    public void openButtonBringsTheLinkToTheMainScreen() throws Exception {
        // An empty config gives MainActivity no home URL to load, so the only URL its WebView
        // loads here is the pushed one.
        MainActivity.config = new JSONObject();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent(main.get(), PushAlertActivity.class)
                .putExtra("cmdtitle", "Sale")
                .putExtra("cmdtext", "50% off")
                .putExtra("cmdurl", "https://example.com/sale")
                .putExtra("cmdimgurl", "https://example.com/sale.png");
        PushAlertActivity alert = Robolectric.buildActivity(PushAlertActivity.class, intent).setup().get();
        assertEquals("Sale", ((TextView) alert.findViewById(R.id.title)).getText().toString());
        assertEquals("50% off", ((TextView) alert.findViewById(R.id.message)).getText().toString());

        // Tapping open finishes the pop-up at once.
        alert.findViewById(R.id.btn_open).performClick();
        assertTrue(alert.isFinishing());
        // The pop-up's started intent is replayed into the existing MainActivity as a new intent,
        // which is the delivery that CLEAR_TOP and SINGLE_TOP ask for, so the check runs through
        // onNewIntent.
        main.newIntent(shadowOf(alert).getNextStartedActivity());
        assertEquals("https://example.com/sale", shadowOf((WebView) main.get().findViewById(R.id.webview)).getLastLoadedUrl());
    }
}

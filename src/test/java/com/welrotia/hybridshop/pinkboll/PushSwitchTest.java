/*
 * Robolectric tests for the push-notification switch on the menu and push-list screens. Each click
 * on btn_switch flips the "push_status" flag in the PUSH_STATUS preferences, shows a toast and
 * updates the menu_warn view. When system notifications are blocked, the click opens the app's
 * notification settings and writes no flag. setUp installs the config and starts MainActivity
 * before every test, and each test then opens the screen it checks.
 */
package com.welrotia.hybridshop.pinkboll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushSwitchTest {

    private MainActivity main;
    private SharedPreferences pushStatus;

    @Before
    public void setUp() throws Exception {
        // The "on" toast text is read from this config key, so it is set before any activity
        // starts; the test later expects exactly "on!".
        MainActivity.config = new JSONObject().put("hs_push_toast_active_text", "on!");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test reads the same preferences file that the switches write, so every assertion
        // checks the stored state rather than the view.
        pushStatus = main.getSharedPreferences("PUSH_STATUS", Context.MODE_PRIVATE);
    }

    @Test
    public void menuSwitchTurnsPushOnThenOff() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // A visible warning before any click is the expected starting state: push is off in a
        // fresh preferences file.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_warn).getVisibility());

        menu.findViewById(R.id.btn_switch).performClick();
        assertTrue(pushStatus.getBoolean("push_status", false));
        assertEquals("on!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.menu_warn).getVisibility());

        menu.findViewById(R.id.btn_switch).performClick();
        assertFalse(pushStatus.getBoolean("push_status", true));
        assertEquals("새소식 및 이벤트 알림 설정이 해제되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listSwitchTurnsPushOn() {
        PushMsgListActivity list = Robolectric.buildActivity(PushMsgListActivity.class).setup().get();
        list.findViewById(R.id.btn_switch).performClick();
        assertTrue(pushStatus.getBoolean("push_status", false));
    }

    @Test
    public void blockedNotificationsOpenTheSystemSettings() {
        // Notifications are blocked before the menu is built, so the switch sees them disabled on
        // its first click.
        shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.btn_switch).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());
        // contains() rather than getBoolean() shows that the blocked click wrote nothing at all,
        // not even false.
        assertFalse(pushStatus.contains("push_status"));

        PushMsgListActivity list = Robolectric.buildActivity(PushMsgListActivity.class).setup().get();
        list.findViewById(R.id.btn_switch).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());
    }
}

package com.welrotia.hybridshop.pinkboll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Slot 3's title holds the two placeholders that the menu fills with the version name and
        // an update status. Slot 4 is left out so that slot 5 can show where reading stops.
        MainActivity.config = new JSONObject()
                .put("hs_menu_0_title", "새소식")
                .put("hs_menu_1_title", "홈")
                .put("hs_menu_1_icon", "home.png")
                .put("hs_menu_1_link", "https://example.com/home")
                .put("hs_menu_2_title", "메일")
                .put("hs_menu_2_link", "mailto:shop@example.com")
                .put("hs_menu_3_title", "버전 HSCMD_VERSIONNAME HSCMD_VERSIONSTATUS")
                .put("hs_opt_update_curr_ver_android", "2")
                .put("hs_menu_5_title", "after a gap")
                .put("hs_menu_copyright", "© shop")
                .put("hs_menu_copyright_link", "https://example.com/company");
        // Kept so the test can read this activity's WebView after a menu row is tapped.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(MenuActivity menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsFromSettingsOpenTheirLinksOnTheMainScreen() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals("새소식", text(menu, R.id.textbutton0));
        assertEquals("홈", text(menu, R.id.textbutton1));
        // Installed version code 1 is below the configured 2.
        assertEquals("버전 1.0 업데이트가 있습니다", text(menu, R.id.textbutton3));
        // Row 3 is visible, so a titled slot is shown even without a link.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.list3).getVisibility());
        // Reading stops at the first untitled slot.
        assertEquals(View.GONE, menu.findViewById(R.id.list4).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.list5).getVisibility());
        assertEquals(menu.getString(R.string.alert_warn), text(menu, R.id.text_warn));

        assertEquals(View.INVISIBLE, menu.findViewById(R.id.button_close).getVisibility());
        // The close button starts invisible and appears once 400 ms of main-looper time have
        // passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.button_close).getVisibility());

        menu.findViewById(R.id.menu_copyright).performClick();
        Intent browser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/company", browser.getDataString());

        // A link without http, HSCMD or javascript is ignored and the menu stays.
        menu.findViewById(R.id.list2).performClick();
        assertFalse(menu.isFinishing());

        // An http link is loaded into the main screen's WebView, and the menu then finishes
        // itself.
        menu.findViewById(R.id.list1).performClick();
        assertEquals("https://example.com/home", shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void rowZeroOpensThePushList() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Row 0 is the push list entry: tapping it starts PushMsgListActivity and closes the menu.
        menu.findViewById(R.id.list0).performClick();
        assertEquals(PushMsgListActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void aCurrentVersionThatIsNotAWholeNumberCountsAsNone() throws Exception {
        // put replaces the whole-number value from setup. "2.1" is not an integer, so the menu
        // treats it as no current version and shows the other status text.
        MainActivity.config.put("hs_opt_update_curr_ver_android", "2.1");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals("버전 1.0 최신버전 입니다", text(menu, R.id.textbutton3));
    }
}

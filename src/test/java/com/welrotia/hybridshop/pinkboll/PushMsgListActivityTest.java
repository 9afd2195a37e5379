/*
 * Fills the push store directly and checks how PushMsgListActivity behaves. The tests cover how
 * many rows it shows first and in what order, the day header on the first row, marking everything
 * read, the badge reset on close, following a row's link, and loading older rows when scrolled to
 * the top. A MainActivity built in setup is where followed links land.
 */
package com.welrotia.hybridshop.pinkboll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.welrotia.hybridshop.util.NotificationSender;
import com.welrotia.hybridshop.util.PushMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushMsgListActivityTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // An empty config skips reading the assets and leaves the WebView with no home page
        // loaded.
        MainActivity.config = new JSONObject();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void store(int count) {
        NotificationSender store = new NotificationSender(main);
        for (int i = 0; i < count; i++) {
            // Messages are named m0, m1 and so on in stored order. Only m0 has a link, titles are
            // empty, and the null image is stored as an empty string.
            store.send("HybridEvent", i == 0 ? "https://example.com/m0" : "", "m" + i, "", null);
        }
    }

    private String[] shown(ListView listView) {
        String[] rows = new String[listView.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((PushMessage) listView.getAdapter().getItem(i)).getMessage();
        }
        return rows;
    }

    @Test
    public void showsNewestThreeWithDateHeaderAndResetsBadgeOnClose() {
        store(5);
        main.getSharedPreferences("BADGE", Context.MODE_PRIVATE).edit().putInt("badge", 4).commit();
        ActivityController<PushMsgListActivity> controller = Robolectric.buildActivity(PushMsgListActivity.class).setup();
        ListView listView = controller.get().findViewById(R.id.list_view);
        // Of five stored messages, the list starts with the newest three, the oldest of those
        // first.
        assertEquals("m2,m3,m4", String.join(",", shown(listView)));
        // Rows stored in the same run share a date, so only the first row shows the date header.
        assertEquals(View.VISIBLE, listView.getAdapter().getView(0, null, listView).findViewById(R.id.date_layout).getVisibility());
        assertEquals(View.GONE, listView.getAdapter().getView(1, null, listView).findViewById(R.id.date_layout).getVisibility());
        // Opening the list has already marked every stored row read.
        assertEquals(0, DatabaseUtils.queryNumEntries(new NotificationSender(main).getReadableDatabase(), "push_message", "is_read = 0"));

        // Destroying the activity resets the stored badge from 4 to 0.
        controller.destroy();
        assertEquals(0, main.getSharedPreferences("BADGE", Context.MODE_PRIVATE).getInt("badge", -1));
    }

    @Test
    public void rowLinkGoesToTheMainScreen() {
        store(1);
        PushMsgListActivity list = Robolectric.buildActivity(PushMsgListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.list_view);
        // getView builds a fresh row for position 0, and that row's link view is clicked directly.
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.link).performClick();
        assertEquals("https://example.com/m0", shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(list.isFinishing());
    }

    @Test
    public void scrollingToTheTopLoadsOlderMessages() {
        store(8);
        PushMsgListActivity list = Robolectric.buildActivity(PushMsgListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.list_view);
        for (int pass = 0; pass < 2; pass++) {
            listView.setSelection(0);
            shadowOf(Looper.getMainLooper()).idle();
            // The scroll callbacks are invoked directly on the activity's scrollListener, with the
            // list's current first position, visible count and total. An idle state follows, as a
            // real scroll to the top would report.
            list.scrollListener.onScroll(listView, listView.getFirstVisiblePosition(), listView.getChildCount(),
                    listView.getAdapter().getCount());
            list.scrollListener.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // The first pass brings in all five older messages ahead of the three already shown.
            // The second pass, with nothing older left, must leave the list unchanged rather than
            // add duplicates.
            assertEquals("m0,m1,m2,m3,m4,m5,m6,m7", String.join(",", shown(listView)));
        }
    }
}

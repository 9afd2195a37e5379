/*
 * Robolectric tests for NotificationSender used as a message store. setUp sends five messages, m0
 * to m4, into a fresh store, with the first one having a null link. The tests check the count,
 * ranged reads that return messages newest first, the stored defaults and the is_read flag in the
 * push_message table.
 */
package com.welrotia.hybridshop.util;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NotificationSenderTest {

    private NotificationSender store;

    @Before
    public void setUp() {
        store = new NotificationSender(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 5; i++) {
            // Only message 0 gets a null link, and every message gets a null image, so the
            // defaults test can use the oldest row.
            store.send("HybridEvent", i == 0 ? null : "https://example.com/" + i, "m" + i, "t" + i, null);
        }
    }

    private String messages(ArrayList<PushMessage> list) {
        StringBuilder text = new StringBuilder();
        for (PushMessage message : list) {
            text.append(message.getMessage()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void rangesComeNewestFirstAndClampAtBothEnds() {
        assertEquals(5, store.getCount());
        // Positions count from the oldest message with the end excluded. (1,4) selects m1 to m3,
        // listed newest first. (-5,3) clamps its start to 0 and gives m2 m1 m0. (3,9) clamps its
        // end to 5 and gives m4 m3. (4,4) is empty.
        assertEquals("m3 m2 m1", messages(store.getMessages(1, 4)));
        assertEquals("m2 m1 m0", messages(store.getMessages(-5, 3)));
        assertEquals("m4 m3", messages(store.getMessages(3, 9)));
        assertEquals("", messages(store.getMessages(4, 4)));
        assertEquals("m4 m3 m2 m1 m0", messages(store.getAllMessages()));
    }

    @Test
    public void storesEmptyLinkAndImageForNullAndADate() {
        // The range (0,1) selects only the oldest message, m0.
        PushMessage oldest = store.getMessages(0, 1).get(0);
        assertEquals("t0", oldest.getTitle());
        assertEquals("", oldest.getLink());
        assertEquals("", oldest.getImageUrl());
        // A stored message is expected to default its show-header value to "n".
        assertEquals("n", oldest.getShowHeader());
        // The date is expected in the form yyyy-MM-dd HH:mm:ss.
        assertEquals(true, oldest.getDate().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void markAllReadMarksEveryMessage() {
        // All five messages are stored unread.
        assertEquals(5, DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "push_message", "is_read = 0"));
        store.markAllRead();
        assertEquals(0, DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "push_message", "is_read = 0"));
    }
}

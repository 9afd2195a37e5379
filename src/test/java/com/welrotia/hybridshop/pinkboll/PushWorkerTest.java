/*
 * Robolectric tests that run PushWorker end to end through WorkManager. A local HttpServer serves
 * a stats endpoint, which queues each request body, and a small PNG image. push() builds a JSON
 * payload and enqueues it as work. The tests then inspect posted notifications, badge preferences
 * and broadcasts, started activities and the stats reports. The synchronous executor runs work
 * inside enqueue. Tests that load an image still wait with awaitNotifications before asserting on
 * the notifications.
 */
package com.welrotia.hybridshop.pinkboll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushWorkerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The capacity is 4 and add() throws once the queue is full, so a test may trigger at most
     * four reports without polling.
     */
    private final BlockingQueue<String> reports = new ArrayBlockingQueue<String>(4);
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stats", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.createContext("/img.png", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A fresh 4x4 bitmap is compressed to PNG for each request, so the worker always
            // receives a decodable image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The stats URL points at the local server, so every report the worker sends lands in
        // reports.
        MainActivity.config = new JSONObject().put("hs_push_stats_url", base + "/stats");
        Robolectric.buildActivity(MainActivity.class).setup();
        // SynchronousExecutor runs each work request on the thread that enqueues it, so push()
        // returns after the worker body has run.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * This holds the id of every request enqueued by push(), and assertWorksSucceeded checks them
     * all. JUnit creates a new test instance per test, so the list starts empty each time.
     */
    private final List<UUID> works = new ArrayList<UUID>();

    /**
     * The payload is built by plain concatenation with cmd and imgUrl unescaped, so neither may
     * contain a quote. The exact string is returned so a test can compare it with the body the
     * stats endpoint received.
     */
    private String push(String cmd, String imgUrl) {
        String data = "{\"PUSH\":[{\"cmd\":\"" + cmd + "\",\"url\":\"https://example.com/sale\",\"message\":\"50% off\","
                + "\"title\":\"Sale\",\"imgurl\":\"" + imgUrl + "\"}]}";
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PushWorker.class)
                .setInputData(new Data.Builder().putString("push-data", data).build()).build();
        works.add(request.getId());
        WorkManager.getInstance().enqueue(request);
        // Idling the main looper runs any tasks the worker posted to the main thread before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return data;
    }

    private void awaitNotifications(int count) throws InterruptedException {
        // Waits at most 100 × 50 ms, about 5 seconds, and stops as soon as count notifications
        // exist. It never fails by itself: on a timeout, the caller's next assertion fails.
        for (int i = 0; i < 100 && notifications().size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void assertWorksSucceeded() throws Exception {
        for (UUID id : works) {
            assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance().getWorkInfoById(id).get().getState());
        }
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushShowsNotificationCountsBadgeAndReportsStatistics() throws Exception {
        String data = push("HybridShop", "");
        assertEquals(1, notifications().size());
        assertEquals("Sale", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // One push raises the stored badge count from 0 to 1.
        assertEquals(1, app.getSharedPreferences("BADGE", Context.MODE_PRIVATE).getInt("badge", 0));
        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        // poll waits up to 5 seconds. The reported body must equal the raw payload returned by
        // push().
        assertEquals(data, reports.poll(5, TimeUnit.SECONDS));
        assertWorksSucceeded();
    }

    @Test
    public void imageUrlGivesAnImageNotification() throws Exception {
        push("HybridShop", base + "/img.png");
        awaitNotifications(1);
        assertNotNull(notifications().get(0).extras.getParcelable(Notification.EXTRA_PICTURE));
        assertWorksSucceeded();
    }

    @Test
    public void withoutALauncherTheBadgeFallbackBroadcastsTheCount() throws Exception {
        // With MainActivity's component removed, the badge broadcast is expected to carry the
        // package name and the running count. After two pushes, the second broadcast carries 2.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, MainActivity.class));
        push("HybridShop", "");
        push("HybridShop", base + "/img.png");
        awaitNotifications(2);
        List<Intent> badges = shadowOf(app).getBroadcastIntents();
        assertEquals(2, badges.size());
        assertEquals(app.getPackageName(), badges.get(1).getStringExtra("badge_count_package_name"));
        assertEquals(2, badges.get(1).getIntExtra("badge_count", 0));
    }

    @Test
    public void imagePushOpensTheAlertScreen() throws Exception {
        push("HybridImgPush", base + "/img.png");
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(PushAlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("Sale", alert.getStringExtra("cmdtitle"));
        // The image push command is expected to open PushAlertActivity instead of posting a
        // notification.
        assertTrue(notifications().isEmpty());
        assertWorksSucceeded();
    }

    @Test
    public void pushOffShowsNothing() throws Exception {
        // With push disabled, the worker posts nothing and sends no report, so the 500 ms poll
        // returns null.
        MainActivity.disablePush();
        push("HybridShop", "");
        assertTrue(notifications().isEmpty());
        assertEquals(null, reports.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void parserPrefixesBareLinksAndKeepsTheSlotsBeforeAMissingKey() {
        assertArrayEquals(new String[]{"A", "http://example.com/x", "", "", ""},
                PushWorker.parsePushData(app, "{\"PUSH\":[{\"cmd\":\"A\",\"url\":\"example.com/x\",\"title\":\"T\"}]}"));
    }
}

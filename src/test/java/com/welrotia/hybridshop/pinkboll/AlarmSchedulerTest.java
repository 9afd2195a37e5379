/*
 * Checks AlarmScheduler end to end under Robolectric. Each test schedules a request and inspects
 * what was stored. It then forces the pending unique work to run and reports which notification
 * title, if any, the worker posted. Settings come from a hand-built config rather than the assets,
 * and WorkManager runs synchronously, so a forced run finishes before the assertions. The
 * scheduler's requests are looked up under the unique names HybridEvent, HybridBasket, HybridWish,
 * HybridImgPush and HybridImgAd.
 */
package com.welrotia.hybridshop.pinkboll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.welrotia.hybridshop.util.NotificationSender;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Filling config before building MainActivity stops onCreate from replacing it with
        // assets/config.json. The reminder hours are strings, and getConfigValue returns them
        // unchanged.
        MainActivity.config = new JSONObject()
                .put("hs_install_event_coupon_url", "https://example.com/coupon")
                .put("hs_install_event_title", "Welcome")
                .put("hs_install_event_description", "A coupon")
                .put("hs_review_reward_coupon_url", "https://example.com/hs-event/review")
                .put("hs_review_reward_coupon_title", "Thanks")
                .put("hs_review_reward_coupon_description", "For the review")
                .put("hs_remind_basket_use_timer_hour", "2")
                .put("hs_remind_basket_url", "https://example.com/basket")
                .put("hs_remind_basket_title", "Your basket")
                .put("hs_remind_basket_description", "is waiting")
                .put("hs_remind_wish_use_timer_hour", "1")
                .put("hs_remind_wish_url", "https://example.com/wish")
                .put("hs_remind_wish_title", "Your wish list")
                .put("hs_remind_wish_description", "is waiting");
        // Creating MainActivity first sets MainActivity.instance, so any code that reaches for it
        // during scheduling finds a live activity.
        Robolectric.buildActivity(MainActivity.class).setup();
        // SynchronousExecutor runs enqueueing and the worker on the calling thread, so their
        // results are visible as soon as a call returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    /** Runs the one pending work under name and returns the title of the notification it shows. */
    private String run(String name) throws Exception {
        WorkInfo pending = null;
        // A unique name can also list finished or cancelled work. Only the ENQUEUED entry is run,
        // and finding a second one fails the test.
        for (WorkInfo info : WorkManager.getInstance().getWorkInfosForUniqueWork(name).get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                assertEquals(null, pending);
                pending = info;
            }
        }
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing earlier notifications means the list read afterwards holds only what this run
        // posted.
        notificationManager.cancelAll();
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app);
        // Marking the constraints and the initial delay as met lets the TestDriver start the
        // worker now, instead of after its scheduled delay.
        driver.setAllConstraintsMet(pending.getId());
        driver.setInitialDelayMet(pending.getId());
        // Idling the main looper runs anything the worker posted there before the state and the
        // notifications are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance().getWorkInfoById(pending.getId()).get().getState());
        List<Notification> shown = shadowOf(notificationManager).getAllNotifications();
        // Null signals that the run posted no notification, as happens with an image push that
        // opens the alert screen.
        return shown.isEmpty() ? null : shown.get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void installEventAndReviewRewardStoreTheirMessageAndNotify() throws Exception {
        // The install event stores its message when it is scheduled: title and description joined
        // by a newline, with the coupon URL as the link.
        AlarmScheduler.scheduleInstallEvent(app, 60);
        assertEquals("Welcome\nA coupon", new NotificationSender(app).getAllMessages().get(0).getMessage());
        assertEquals("https://example.com/coupon", new NotificationSender(app).getAllMessages().get(0).getLink());
        AlarmScheduler.scheduleReviewReward(app, 60);
        // The review reward replaces the pending install event; its hs-event link is blanked.
        assertEquals("", new NotificationSender(app).getAllMessages().get(0).getLink());
        assertEquals("Thanks", run("HybridEvent"));
    }

    @Test
    public void basketAndRemindersNotify() throws Exception {
        // The basket push runs under the HybridEvent name with the title passed in. The two
        // reminders take their titles from the settings.
        AlarmScheduler.scheduleBasket(app, "Basket", "3 items", "https://example.com/basket", null, 30);
        assertEquals("Basket", run("HybridEvent"));
        AlarmScheduler.scheduleBasketReminder(app);
        assertEquals("Your basket", run("HybridBasket"));
        AlarmScheduler.scheduleWishReminder(app);
        assertEquals("Your wish list", run("HybridWish"));
    }

    @Test
    public void imagePushAndImageAdOpenTheAlertScreen() throws Exception {
        AlarmScheduler.scheduleImagePush(app, 5, "HybridImgPush", "New", "Look", "https://example.com/new", "https://example.com/new.png", "5");
        // An image push shows no notification, so run returns null. The evidence is instead the
        // started PushAlertActivity and its cmd extras.
        assertEquals(null, run("HybridImgPush"));
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(PushAlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("https://example.com/new", alert.getStringExtra("cmdurl"));

        // The image ad follows the same path under its own unique name.
        AlarmScheduler.scheduleImageAd(app, 5, "HybridImgAd", "Ad", "Look", "https://example.com/ad", "https://example.com/ad.png", "5");
        run("HybridImgAd");
        assertEquals("Ad", shadowOf(app).getNextStartedActivity().getStringExtra("cmdtitle"));
    }

    @Test
    public void withoutCouponUrlNothingIsScheduledOrStored() throws Exception {
        // Removing the key makes getConfigValue return null for it, which is the precondition
        // under test.
        MainActivity.config.remove("hs_install_event_coupon_url");
        AlarmScheduler.scheduleInstallEvent(app, 60);
        assertTrue(WorkManager.getInstance().getWorkInfosForUniqueWork("HybridEvent").get().isEmpty());
        assertEquals(0, new NotificationSender(app).getCount());
    }
}

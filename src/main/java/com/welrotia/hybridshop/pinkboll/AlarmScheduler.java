/*
 * Turns configuration values and caller arguments into delayed one-time WorkManager jobs that run
 * AlarmWorker, each carrying the same six string keys: cmdtype, cmdtitle, cmdtext, cmdurl,
 * cmdimgurl and cmdwait. The config-driven methods read their texts through
 * MainActivity.getConfigValue and return early when a required URL or timer setting is absent. The
 * image push, image ad and scheduleBasket methods take their texts as arguments. Every job is
 * enqueued as unique work with REPLACE, so a later call under the same unique name cancels a job
 * still waiting under it. Install-event and review-reward scheduling also post a notification
 * immediately through NotificationSender.
 */
package com.welrotia.hybridshop.pinkboll;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.welrotia.hybridshop.util.AppLog;
import com.welrotia.hybridshop.util.NotificationSender;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Only static methods; no state is kept between calls, and each method uses WorkManager's default
 * instance from getInstance().
 */
public class AlarmScheduler {

    public static void initialize(Context context) {
    }

    /**
     * seconds is the start delay.
     */
    public static void scheduleInstallEvent(Context context, int seconds) {
        String cmdUrl = MainActivity.getConfigValue("hs_install_event_coupon_url");
        // Without a configured coupon URL nothing is scheduled and no notification is sent; an
        // empty value counts as absent.
        if(cmdUrl == null || "".equalsIgnoreCase(cmdUrl)) return;
        // A URL containing hs-event is replaced by an empty string, so both the delayed job and
        // the immediate notification then carry an empty cmdurl.
        if(cmdUrl.contains("hs-event")) {
            cmdUrl = "";
        }

        String cmdTitle = MainActivity.getConfigValue("hs_install_event_title");
        String cmdText = MainActivity.getConfigValue("hs_install_event_description");
        String cmdImgurl = MainActivity.getConfigValue("hs_install_event_coupon_imgurl");
        // cmdwait travels only in the input data. The actual start delay comes from seconds.
        String cmdWait = MainActivity.getConfigValue("hs_install_event_delay");

        // The job waits for a connected network as well as the initial delay, so with seconds at 0
        // it still starts only once a network is available.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build();
        Data inputData = new Data.Builder()
                .putString("cmdtype", "HybridShop")
                .putString("cmdtitle", cmdTitle)
                .putString("cmdtext", cmdText)
                .putString("cmdurl", cmdUrl)
                .putString("cmdimgurl", cmdImgurl)
                .putString("cmdwait", cmdWait)
                .build();
        // The tag differs per method, while the unique name passed at enqueue decides which
        // pending job gets replaced.
        final OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(AlarmWorker.class)
                .setConstraints(constraints)
                .setInitialDelay(seconds, TimeUnit.SECONDS)
                .addTag("alarmEventWorker")
                .setInputData(inputData)
                .build();
        // HybridEvent is shared with scheduleReviewReward and scheduleBasket, so with REPLACE at
        // most one of those three jobs waits at any time and the newest wins.
        WorkManager.getInstance().enqueueUniqueWork("HybridEvent", ExistingWorkPolicy.REPLACE, workRequest);

        //시작과 동시에 Push 제작
        NotificationSender notificationSender = new NotificationSender(context);
        // String.format writes a null argument as the text null; for example, a title Sale with no
        // description gives Sale, a newline, then null.
        String notificationText = String.format("%s\n%s", cmdTitle, cmdText);
        // Posted before any delay elapses, so the user sees these texts at once while the same
        // texts reach AlarmWorker later.
        notificationSender.send("HybridEvent", cmdUrl, notificationText, "", cmdImgurl);
    }

    /**
     * seconds is the start delay, and this request runs under its own unique name.
     */
    public static void scheduleImagePush(Context context, int seconds, String cmd, String title, String message, String url, String img_url, String cmdWait) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build();
        // cmdtype HybridImgPush marks the job kind for the worker; cmdWait is stored as given and
        // has no effect on the start delay.
        Data inputData = new Data.Builder()
                .putString("cmdtype", "HybridImgPush")
                .putString("cmdtitle", title)
                .putString("cmdtext", message)
                .putString("cmdurl", url)
                .putString("cmdimgurl", img_url)
                .putString("cmdwait", cmdWait)
                .build();

        final OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(AlarmWorker.class)
                .setConstraints(constraints)
                .setInitialDelay(seconds, TimeUnit.SECONDS)
                .addTag("alarmPushImageWorker")
                .setInputData(inputData)
                .build();
        // A new image push replaces only a pending image push, not event, basket, wish or image-ad
        // jobs.
        WorkManager.getInstance().enqueueUniqueWork("HybridImgPush", ExistingWorkPolicy.REPLACE, workRequest);
    }

    /**
     * Same flow as scheduleInstallEvent but with the review-reward config keys and tag
     * alarmReviewEventWorker; the URL check, the hs-event blanking, the HybridEvent unique name
     * and the immediate notification all match.
     */
    public static void scheduleReviewReward(Context context, int seconds) {
        String url = MainActivity.getConfigValue("hs_review_reward_coupon_url");
        if(url == null || "".equalsIgnoreCase(url)) return;
        if(url.contains("hs-event")) {
            url = "";
        }
        String cmdTitle = MainActivity.getConfigValue("hs_review_reward_coupon_title");
        String cmdText = MainActivity.getConfigValue("hs_review_reward_coupon_description");
        String cmdImgurl = MainActivity.getConfigValue("hs_review_reward_coupon_image");
        String cmdWait = MainActivity.getConfigValue("hs_review_reward_coupon_delay");
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build();
        Data inputData = new Data.Builder()
                .putString("cmdtype", "HybridShop")
                .putString("cmdtitle", cmdTitle)
                .putString("cmdtext", cmdText)
                .putString("cmdurl", url)
                .putString("cmdimgurl", cmdImgurl)
                .putString("cmdwait", cmdWait)
                .build();
        final OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(AlarmWorker.class)
                .setConstraints(constraints)
                .setInitialDelay(seconds, TimeUnit.SECONDS)
                .addTag("alarmReviewEventWorker")
                .setInputData(inputData)
                .build();
        // A review reward scheduled while an install-event or basket job is still waiting cancels
        // that job, and the reverse holds as well.
        WorkManager.getInstance().enqueueUniqueWork("HybridEvent", ExistingWorkPolicy.REPLACE, workRequest);

        //시작과 동시에 Push 제작
        NotificationSender notificationSender = new NotificationSender(context);
        String notificationText = String.format("%s\n%s", cmdTitle, cmdText);
        notificationSender.send("HybridEvent", url, notificationText, "", cmdImgurl);
    }

    public static void scheduleBasket(Context context, String title, String message, String url, String img_url, int seconds) {
        // Here cmdwait is the delay itself as a decimal string; for example, 300 seconds stores
        // 300, whereas the config-driven methods store a separate delay setting.
        String cmdwait = "" + seconds;

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build();
        Data inputData = new Data.Builder()
                .putString("cmdtype", "HybridBasket")
                .putString("cmdtitle", title)
                .putString("cmdtext", message)
                .putString("cmdurl", url)
                .putString("cmdimgurl", img_url)
                .putString("cmdwait", cmdwait)
                .build();
        final OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(AlarmWorker.class)
                .setConstraints(constraints)
                .setInitialDelay(seconds, TimeUnit.SECONDS)
                .addTag("alarmWorker")
                .setInputData(inputData)
                .build();
        // Enqueued under HybridEvent rather than HybridBasket, so it replaces a pending install or
        // review job but leaves the reminder from scheduleBasketReminderAt untouched.
        WorkManager.getInstance().enqueueUniqueWork("HybridEvent", ExistingWorkPolicy.REPLACE, workRequest);
    }

    /**
     * Computes the seconds left until 12:00 on the next day plus the configured hour offset, then
     * hands them to scheduleBasketReminderAt.
     */
    public static void scheduleBasketReminder(Context context) {
        // The early return also keeps Integer.parseInt below from receiving null; a non-numeric
        // setting would still throw NumberFormatException.
        if(MainActivity.getConfigValue("hs_remind_basket_use_timer_hour") == null) return;

        // Calendar.getInstance with a locale still uses the device's default time zone, so the
        // hours read below are local device hours.
        Calendar curDate = Calendar.getInstance(Locale.KOREA);
        AppLog.debug("currDate", curDate.get(Calendar.YEAR) + "년 " + (curDate.get(Calendar.MONTH) + 1) + "월 " + curDate.get(Calendar.DAY_OF_MONTH) + "일 " + curDate.get(Calendar.HOUR_OF_DAY) + "시 " + curDate.get(Calendar.MINUTE) + "분 " + curDate.get(Calendar.SECOND) + "초 " );

        // Hour and minute are captured before the calendar moves, because both additions below are
        // computed from them.
        int currHour = curDate.get(Calendar.HOUR_OF_DAY);
        int currMin = curDate.get(Calendar.MINUTE);

        // 다음날 12시 + 설정 시간으로 알림 시각 설정
        curDate.add(Calendar.HOUR, 24 - currHour + 12 + Integer.parseInt(MainActivity.getConfigValue("hs_remind_basket_use_timer_hour")));
        // Subtracting the current minutes lands on the whole hour. Example: at 15:30 with offset
        // 2, 24 - 15 + 12 + 2 = 23 hours gives 14:30 next day, then 14:00. Seconds and
        // milliseconds carry over from now.
        curDate.add(Calendar.MINUTE, -1 * currMin);
        AppLog.debug("alarmDate", curDate.get(Calendar.YEAR) + "년 " + (curDate.get(Calendar.MONTH) + 1) + "월 " + curDate.get(Calendar.DAY_OF_MONTH) + "일 " + curDate.get(Calendar.HOUR_OF_DAY) + "시 " + curDate.get(Calendar.MINUTE) + "분 " + curDate.get(Calendar.SECOND) + "초 " );

        // 알림 시각까지 남은 초
        scheduleBasketReminderAt(context, (int)((curDate.getTimeInMillis() - System.currentTimeMillis()) / 1000));
    }

    /**
     * Can also be called directly with a ready delay in seconds; it returns without scheduling
     * when the basket URL is unset, and otherwise applies the same hs-event blanking.
     */
    public static void scheduleBasketReminderAt(Context context, int seconds) {
        String url = MainActivity.getConfigValue("hs_remind_basket_url");
        if(url == null || "".equalsIgnoreCase(url)) return;
        if(url.contains("hs-event")) {
            url = "";
        }
        String cmdTitle = MainActivity.getConfigValue("hs_remind_basket_title");
        String cmdText = MainActivity.getConfigValue("hs_remind_basket_description");
        String cmdImgurl = MainActivity.getConfigValue("hs_remind_basket_image");
        String cmdWait = MainActivity.getConfigValue("hs_remind_basket_delay");

        // This request sets no network constraint, so unlike the others it can start while
        // offline.
        Data inputData = new Data.Builder()
                .putString("cmdtype", "HybridBasket")
                .putString("cmdtitle", cmdTitle)
                .putString("cmdtext", cmdText)
                .putString("cmdurl", url)
                .putString("cmdimgurl", cmdImgurl)
                .putString("cmdwait", cmdWait)
                .build();
        // Integer division turns the delay into whole minutes: 90 seconds becomes 1 minute, and
        // anything under 60 seconds becomes no delay at all.
        final OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(AlarmWorker.class)
                .setInitialDelay(seconds/60, TimeUnit.MINUTES)
                .addTag("alarmWorker")
                .setInputData(inputData)
                .build();
        // HybridBasket is its own unique name, so only another reminder through this method
        // replaces a waiting one.
        WorkManager.getInstance().enqueueUniqueWork("HybridBasket", ExistingWorkPolicy.REPLACE, workRequest);
    }

    /**
     * seconds is the start delay, and this request runs under its own unique name.
     */
    public static void scheduleImageAd(Context context, int seconds, String cmd, String title, String message, String url, String img_url, String cmdWait) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build();
        // Same as scheduleImagePush except for cmdtype HybridImgAd, the tag, and the unique name;
        // cmdWait again does not affect the delay.
        Data inputData = new Data.Builder()
                .putString("cmdtype", "HybridImgAd")
                .putString("cmdtitle", title)
                .putString("cmdtext", message)
                .putString("cmdurl", url)
                .putString("cmdimgurl", img_url)
                .putString("cmdwait", cmdWait)
                .build();

        final OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(AlarmWorker.class)
                .setConstraints(constraints)
                .setInitialDelay(seconds, TimeUnit.SECONDS)
                .addTag("alarmPushImageTargetWorker")
                .setInputData(inputData)
                .build();
        // Image ads replace only a pending image ad.
        WorkManager.getInstance().enqueueUniqueWork("HybridImgAd", ExistingWorkPolicy.REPLACE, workRequest);
    }

    /**
     * Both the hour offset and the wish URL must be present before anything is built; the offset
     * is checked first.
     */
    public static void scheduleWishReminder(Context context) {
        if(MainActivity.getConfigValue("hs_remind_wish_use_timer_hour") == null) return;

        String url = MainActivity.getConfigValue("hs_remind_wish_url");
        if(url == null || "".equalsIgnoreCase(url)) return;
        if(url.contains("hs-event")) {
            url = "";
        }

        String cmdTitle = MainActivity.getConfigValue("hs_remind_wish_title");
        String cmdText = MainActivity.getConfigValue("hs_remind_wish_description");
        String cmdImgurl = MainActivity.getConfigValue("hs_remind_wish_image");
        String cmdWait = MainActivity.getConfigValue("hs_remind_wish_delay");

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build();
        Data inputData = new Data.Builder()
                .putString("cmdtype", "HybridWish")
                .putString("cmdtitle", cmdTitle)
                .putString("cmdtext", cmdText)
                .putString("cmdurl", url)
                .putString("cmdimgurl", cmdImgurl)
                .putString("cmdwait", cmdWait)
                .build();


        // Same calendar arithmetic as the basket reminder, but anchored at 18:00 of the next day
        // and computed inline instead of through a separate method.
        Calendar curDate = Calendar.getInstance(Locale.KOREA);
        AppLog.debug("currDate", curDate.get(Calendar.YEAR) + "년 " + (curDate.get(Calendar.MONTH) + 1) + "월 " + curDate.get(Calendar.DAY_OF_MONTH) + "일 " + curDate.get(Calendar.HOUR_OF_DAY) + "시 " + curDate.get(Calendar.MINUTE) + "분 " + curDate.get(Calendar.SECOND) + "초 " );

        int currHour = curDate.get(Calendar.HOUR_OF_DAY);
        int currMin = curDate.get(Calendar.MINUTE);

        // 다음날 18시 + 설정 시간으로 알림 시각 설정
        curDate.add(Calendar.HOUR, 24 - currHour + 18 + Integer.parseInt(MainActivity.getConfigValue("hs_remind_wish_use_timer_hour")));
        // Example: at 09:45 with offset 2, 24 - 9 + 18 + 2 = 35 hours gives 20:45 next day, and
        // removing 45 minutes gives 20:00.
        curDate.add(Calendar.MINUTE, -1 * currMin);
        AppLog.debug("alarmDate", curDate.get(Calendar.YEAR) + "년 " + (curDate.get(Calendar.MONTH) + 1) + "월 " + curDate.get(Calendar.DAY_OF_MONTH) + "일 " + curDate.get(Calendar.HOUR_OF_DAY) + "시 " + curDate.get(Calendar.MINUTE) + "분 " + curDate.get(Calendar.SECOND) + "초 " );


        // 알림 시각까지 남은 초만큼 지연
        final OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(AlarmWorker.class)
                .setConstraints(constraints)
                .setInitialDelay((int)((curDate.getTimeInMillis() - System.currentTimeMillis())/1000), TimeUnit.SECONDS)
                .addTag("alarmWishWorker")
                .setInputData(inputData)
                .build();
        // Rescheduling replaces a waiting wish reminder with the newly computed time; other unique
        // names are unaffected.
        WorkManager.getInstance().enqueueUniqueWork("HybridWish", ExistingWorkPolicy.REPLACE, workRequest);
    }
}

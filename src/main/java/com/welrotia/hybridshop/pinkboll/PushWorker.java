/*
 * Handles a push payload passed to the worker as the input string push-data. startWork parses its
 * JSON into five fields and then does one of three things: opens PushAlertActivity, posts a plain
 * notification, or downloads the image and posts a picture notification. Image push and image ad
 * payloads that have an image URL go to the alert activity. Other payloads are reported to
 * PushStatsReporter and shown only while the PUSH_STATUS preference push_status is true or unset.
 * Both notification builders use channel HSGCMFCM-01 and a millisecond-derived id, open
 * MainActivity with the parsed fields as extras, and raise the badge count stored in the BADGE
 * preferences.
 */
package com.welrotia.hybridshop.pinkboll;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welrotia.hybridshop.util.AppLog;
import com.welrotia.hybridshop.util.PushStatsReporter;
import com.welrotia.hybridshop.util.badge.BadgeCounter;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 푸시 이벤트 수신 시 작동
 * Push Event Worker
 */
public class PushWorker extends ListenableWorker {

    /**
     * Static, so each new worker instance overwrites it; the constructor's this.appContext
     * assignment targets this static field, and startWork reads it from there.
     */
    static Context appContext;
    /**
     * Holds the payload most recently passed to startWork.
     */
    static String pushData;

    public PushWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
        this.appContext = appContext;
    }


    /* Notification */
    // Simple
    public static void showNotification(Context context, String pushData) {

        // The current time in milliseconds, cast to int, serves as both the PendingIntent request
        // code and the notification id. Notifications posted in different milliseconds therefore
        // neither replace each other nor share extras. The cast keeps only the low 32 bits.
        int notificationIndex = (int) Calendar.getInstance(Locale.KOREA).getTimeInMillis();

        String[] pushDatas = parsePushData(context, pushData);
        if (pushDatas == null) {
            AppLog.error("GCM", "parse error in generateNotification");
            return;
        }
        // Positions follow parsePushData: type, URL, message, title, image URL. Index 2 is the
        // body text and index 3 is the title.
        String cmdtype = pushDatas[0];
        String cmdurl = pushDatas[1];
        String cmdtext = pushDatas[2];
        String cmdtitle = pushDatas[3];

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        Intent activityIntent = new Intent(context, MainActivity.class);

        // pushData초기화 bundles
        Bundle bundle = new Bundle();
        // Extras use package-prefixed keys, unlike openPushAlert's plain keys, and this plain
        // variant leaves the image URL out.
        bundle.putString("com.welrotia.hybridshop.cmdtype", cmdtype);
        bundle.putString("com.welrotia.hybridshop.cmdurl", cmdurl);
        bundle.putString("com.welrotia.hybridshop.cmdtitle", cmdtitle);
        bundle.putString("com.welrotia.hybridshop.cmdtext", cmdtext);
        activityIntent.putExtras(bundle);

        activityIntent.setAction("VIEW_DETAILS_PROPERTY");
        // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity instead of stacking a new one;
        // NEW_TASK is included here but not in showImageNotification.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Notification notification = null;
        // From Android O every notification must name a channel, so the channel is created in this
        // branch before the single notify call at the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(context, "HSGCMFCM-01")
                    .setContentTitle(cmdtitle)
                    .setContentText(cmdtext)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(icon)
                    .setTicker(cmdtext);

            NotificationChannel notificationChannel = new NotificationChannel("HSGCMFCM-01", cmdtitle, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            // Vibration pattern entries alternate off and on durations in milliseconds: wait 1000,
            // vibrate 500, wait 1000, vibrate 500.
            notificationChannel.setVibrationPattern(new long[]{1000, 500, 1000, 500});

            // FLAG_IMMUTABLE fixes the extras when the PendingIntent is created; the
            // per-notification request code keeps each notification tied to its own extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationIndex, activityIntent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);

            notificationManager.createNotificationChannel(notificationChannel);
            notification = builder.build();
        }
        else {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationIndex, activityIntent, PendingIntent.FLAG_IMMUTABLE);
            // Before O there is no channel, so sound and PRIORITY_MAX are set on the builder
            // instead, and BigTextStyle lets the full message show when expanded.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(pendingIntent);
            builder.setContentTitle(cmdtitle);
            builder.setContentText(cmdtext);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setLargeIcon(icon);
            builder.setTicker(cmdtext);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setPriority(Notification.PRIORITY_MAX);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
            style.bigText(cmdtext);
            notification = style.build();

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A screen-bright wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on; the 10000
            // ms timeout releases it on its own. In this method only the pre-O branch takes it.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
            wl.acquire(10000);
        }
        notificationManager.notify(notificationIndex, notification);
        // The count is read, incremented and written with commit, which writes synchronously, so
        // the value handed to BadgeCounter matches what is stored; for example, a stored 4 becomes
        // 5.
        SharedPreferences sharedPreferences = context.getSharedPreferences("BADGE", Context.MODE_PRIVATE);
        int value = sharedPreferences.getInt("badge", 0) + 1;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("badge", value);
        editor.commit();

        // Badge
        try {
            BadgeCounter.setCount(context, value);
            // Vibration sits in the same try block: if setCount throws, the phone does not
            // vibrate, and if vibrate throws, the broadcast below is sent as well. The pattern
            // waits 1000 ms, vibrates 500, waits 100, vibrates 500, and -1 plays it once.
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(new long[]{1000, 500, 100, 500}, -1);
        } catch (Exception e) {
            // Fallback: the count goes out as a broadcast that carries the app's package and the
            // launcher activity's class name.
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count_package_name",context.getPackageName());
            intent.putExtra("badge_count_class_name",MainActivity.class.getName());
            intent.putExtra("badge_count",value);
            context.sendBroadcast(intent);
        }
    }

    /*
     * Rich(Image)
     */
    public static void showImageNotification(Context context, String pushData, Bitmap img) {

        // Same millisecond id scheme as showNotification, shared by the request code and the
        // notification id.
        int notificationIndex = (int) Calendar.getInstance(Locale.KOREA).getTimeInMillis();

        String[] pushDatas = parsePushData(context, pushData);
        if (pushDatas == null) {
            AppLog.error("GCM", "parse error in generateNotification");
            return;
        }
        String cmdtype = pushDatas[0];
        String cmdurl = pushDatas[1];
        String cmdtext = pushDatas[2];
        String cmdtitle = pushDatas[3];
        // Index 4 holds the image URL, which this variant also forwards as an extra.
        String cmdimgurl = pushDatas[4];

        // 매니저 매핑
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        Intent activityIntent = new Intent(context, MainActivity.class);

        // pushData초기화 bundles
        Bundle bundle = new Bundle();
        bundle.putString("com.welrotia.hybridshop.cmdtype", cmdtype);
        bundle.putString("com.welrotia.hybridshop.cmdurl", cmdurl);
        bundle.putString("com.welrotia.hybridshop.cmdtitle", cmdtitle);
        bundle.putString("com.welrotia.hybridshop.cmdtext", cmdtext);
        bundle.putString("com.welrotia.hybridshop.cmdimgurl", cmdimgurl);
        activityIntent.putExtras(bundle);

        // Custom Action
        activityIntent.setAction("VIEW_DETAILS_PROPERTY");
        // Unlike the plain variant, no NEW_TASK flag is set here.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationIndex, activityIntent, PendingIntent.FLAG_IMMUTABLE);

        // 이미지가 있으면 펼쳐 보라는 안내 문구로 대체
        String content = cmdtext;
        // The prompt is used only by the O and later builder; the pre-O builder below keeps
        // cmdtext as its content text. With a null img, cmdtext stays in both cases.
        if(img != null){
            content = "▽▼▽ 아래로 끌어 내리세요 ▽▼▽";
        }

        // Notification builder
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // cmdtext moves into the big picture's summary text, which is shown in the expanded
            // view.
            notification = new Notification.Builder(context, "HSGCMFCM-01")
                    .setContentIntent(contentIntent)
                    .setContentTitle(cmdtitle)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(icon)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setStyle(new Notification.BigPictureStyle()
                            .bigPicture(img)
                            .setSummaryText(cmdtext))
                            .build();

            // Notification channel
            NotificationChannel notificationChannel = new NotificationChannel("HSGCMFCM-01", cmdtitle, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{1000, 500, 1000, 500});
            // Creating the channel after build but before notify is enough, since only posting
            // requires the channel to exist.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        else{
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(contentIntent);
            builder.setContentTitle(cmdtitle);
            builder.setContentText(cmdtext);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setLargeIcon(icon);
            builder.setTicker(cmdtext);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setPriority(Notification.PRIORITY_MAX);
            // BigPictureStyle on the compat builder gives pre-O devices the same expanded picture
            // layout, with cmdtext as the summary.
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(builder);
            style.setSummaryText(cmdtext);
            style.bigPicture(img);
            notification = style.build();
        }

        // Screen on
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Unlike the plain variant, this wake lock is taken on every Android version; it is
        // released automatically after 10000 ms.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
        wl.acquire(10000);

        notificationManager.notify(notificationIndex, notification);

        // Badge
        SharedPreferences sharedPreferences = context.getSharedPreferences("BADGE", Context.MODE_PRIVATE);
        // Same synchronous read-increment-commit of the BADGE count as the plain variant.
        int value = sharedPreferences.getInt("badge", 0) + 1;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("badge", value);
        editor.commit();
        // There is no vibration here; the fallback broadcast is sent only when setCount throws.
        try {
            BadgeCounter.setCount(context, value);
        } catch (Exception e) {
            Intent i = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            i.putExtra("badge_count_package_name",context.getPackageName());
            i.putExtra("badge_count_class_name",MainActivity.class.getName());
            i.putExtra("badge_count",value);
            context.sendBroadcast(i);
        }

    }

    /* Push Alert Activity */
    public static void openPushAlert(Context context, String cmdType, String cmdTitle, String cmdText, String cmdUrl, String cmdImgUrl){
        // Extras use the plain keys cmdtype, cmdtitle, cmdtext, cmdurl and cmdimgurl. NEW_TASK is
        // needed because the caller may hold an application context rather than an activity.
        Intent intent = new Intent(context, PushAlertActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cmdtype", cmdType);
        bundle.putString("cmdtitle", cmdTitle);
        bundle.putString("cmdtext", cmdText);
        bundle.putString("cmdurl", cmdUrl);
        bundle.putString("cmdimgurl", cmdImgUrl);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Retrive Push Alert
    private static void handleAlertPush(Context context, String data){
        // Re-parses the raw payload and passes the fields in openPushAlert's argument order: type,
        // title, text, URL, image URL.
        String[] pushData = parsePushData(context, data);
        if (pushData == null) {
            AppLog.error("GCM", "parse error in generateNotification");
            return;
        }

        // Bundle data
        String cmdtype = pushData[0];
        String cmdurl = pushData[1];
        String cmdtext = pushData[2];
        String cmdtitle = pushData[3];
        String cmdimgurl = pushData[4];
        openPushAlert(context, cmdtype, cmdtitle, cmdtext, cmdurl, cmdimgurl);
    }

    /* PushData parser */
    public static String[] parsePushData(Context context, String data) {
        // Starts from five empty strings, so a malformed payload or a missing key yields empty
        // fields rather than nulls.
        String[] result = {
                new String(),   // cmdType
                new String(),   // cmdUrl
                new String(),   // cmdMsg
                new String(),   // cmdTitle
                new String()    // cmdImage
        };

        // A JSONException is swallowed, and the array is returned with whatever slots were filled
        // before the error.
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("PUSH");
            // Each element overwrites all five slots, so with several entries the last one wins. A
            // missing key throws JSONException mid-element, leaving earlier slots from that
            // element and older values in place.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject pushObj = jsonArray.getJSONObject(i);
                result[0] = pushObj.getString("cmd");
                result[1] = pushObj.getString("url");
                if(result[1] != null && !result[1].startsWith("http://") && !result[1].startsWith("https://") && result[1].length() > 10) {
                    result[1] = "http://" + result[1];
                }
                result[2] = pushObj.getString("message");
                result[3] = pushObj.getString("title");
                result[4] = pushObj.getString("imgurl");
            }
        } catch (JSONException e) {
        }
        return result;
    }

    @Override
    public void onStopped() {

    }

    /* Worker Start */
    @Override
    public ListenableFuture<Result> startWork() {

        // FCM Push Data
        String data = getInputData().getString("push-data");
        // Without a push-data entry the work fails at once, and pushData keeps its previous value.
        if(data == null){
            AppLog.error("FCM", "null data from FCM");
            return CallbackToFutureAdapter.getFuture(c -> c.set(Result.failure()));
        }

        // Stored before parsing, so pushData holds this payload even when it later proves
        // malformed.
        pushData = data;
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("PUSH_STATUS", Context.MODE_PRIVATE);
        String[] pushDatas = parsePushData(appContext, data);
        if(pushDatas != null){
            String cmdType = pushDatas[0];
            String cmdUrl = pushDatas[1];
            String cmdMsg = pushDatas[2];
            String cmdTitle = pushDatas[3];
            String cmdImgUrl = pushDatas[4];
            // Image push and image ad payloads with a non-empty image URL skip the push_status
            // check and the statistics report and go straight to the alert activity.
            if(("HybridImgPush".equalsIgnoreCase( cmdType ) || "HybridImgAd".equalsIgnoreCase( cmdType )) &&
                    !"".equalsIgnoreCase( cmdImgUrl ) && cmdImgUrl != null){
                handleAlertPush(appContext, data);
                return CallbackToFutureAdapter.getFuture(c -> c.set(Result.success()));
            }

            // An absent push_status counts as enabled; when it is false, nothing is reported or
            // shown.
            if(sharedPreferences.getBoolean("push_status", true)) {
                //Push통계
                PushStatsReporter.report(appContext, data);
                // 이미지가 있으면 이미지를 받아 알림 표시
                if(!"".equalsIgnoreCase(cmdImgUrl) && cmdImgUrl != null){
                    // With an image URL, the notification is posted from the callback using the
                    // loaded bitmap, and the work finishes there.
                    return CallbackToFutureAdapter.getFuture(completer -> new AQuery(appContext).ajax(cmdImgUrl, Bitmap.class, new AjaxCallback<Bitmap>() {
                        @Override
                        public void callback(String url, Bitmap resource, AjaxStatus status) {
                            // The bitmap the callback delivers is passed on as is. The future
                            // completes only here, so the work stays running until the download
                            // callback fires.
                            showImageNotification(appContext, data, resource);
                            completer.set(Result.success());
                        }
                    }));
                }
                else {
                    // Without an image URL the notification is posted synchronously, and the work
                    // succeeds just below.
                    showNotification(appContext, data);
                }
            }
            // Also reached when push_status is false, so a suppressed payload still ends as
            // success.
            return CallbackToFutureAdapter.getFuture(c -> c.set(Result.success()));
        }
        else {
            AppLog.error("FCM", "parse error in generateNotification");
            return CallbackToFutureAdapter.getFuture(c -> c.set(Result.failure()));
        }
    }
}

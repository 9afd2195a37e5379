/*
 * Turns one scheduled request's input data back into a push. The worker reads five string fields.
 * An image push or image ad that carries an image URL goes straight to PushWorker's alert screen,
 * and every other request is rewrapped in the PUSH JSON shape and handed to PushWorker's
 * notification path.
 */
package com.welrotia.hybridshop.pinkboll;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the requests that AlarmScheduler enqueues: an image push or image ad opens the alert screen,
 * everything else becomes a notification.
 */
public class AlarmWorker extends Worker {

    public AlarmWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        Data data = getInputData();
        String cmdType = data.getString("cmdtype");
        String cmdTitle = data.getString("cmdtitle");
        String cmdText = data.getString("cmdtext");
        String cmdUrl = data.getString("cmdurl");
        String cmdImgUrl = data.getString("cmdimgurl");

        // Both type checks are null-safe because the literal is the receiver. An image type whose
        // image URL is null or empty falls through to the notification branch.
        if (("HybridImgPush".equalsIgnoreCase(cmdType) || "HybridImgAd".equalsIgnoreCase(cmdType)) &&
                cmdImgUrl != null && !"".equalsIgnoreCase(cmdImgUrl)) {
            PushWorker.openPushAlert(getApplicationContext(), cmdType, cmdTitle, cmdText, cmdUrl, cmdImgUrl);
        } else {
            // The payload that PushWorker parses: {"PUSH":[{"cmd":..,"url":..,"message":..,"title":..,"imgurl":..}]}
            try {
                // org.json's put removes the key when the value is null, so an absent input field
                // is simply missing from the payload.
                JSONObject push = new JSONObject()
                        .put("cmd", cmdType)
                        .put("url", cmdUrl)
                        .put("message", cmdText)
                        .put("title", cmdTitle)
                        .put("imgurl", cmdImgUrl);
                String payload = new JSONObject().put("PUSH", new JSONArray().put(push)).toString();
                PushWorker.showNotification(getApplicationContext(), payload);
            } catch (JSONException e) {
            }
        }
        // Success is reported even after a swallowed JSONException, so WorkManager does not run
        // this request again.
        return Result.success();
    }
}

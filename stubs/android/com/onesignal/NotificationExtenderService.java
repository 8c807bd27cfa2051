// Stand-in for com.onesignal.NotificationExtenderService of the OneSignal Android SDK 3.x: the service
// an app extends to change a push notification before it is shown. No push service here: work
// enqueued to the service carries the notification in the extra "json_payload", in the shape
// OneSignal.postNotification takes ({"headings":{"en":..}, "contents":{"en":..}, "data":{..}}).
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.json.JSONObject;

/**
 * Reads the English heading, English content and data from the enqueued JSON into a payload and
 * passes it to the subclass. If the subclass returns false and has not displayed it, the service
 * shows it through displayNotification.
 */
public abstract class NotificationExtenderService extends JobIntentService {

    private static final String TAG = "OneSignal";
    private static final String CHANNEL_ID = "onesignal_default";
    private static int lastNotificationId;

    private OSNotificationPayload currentPayload;
    private OSNotificationDisplayedResult displayedResult;

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        OSNotificationPayload payload = new OSNotificationPayload();
        try {
            JSONObject json = new JSONObject(intent.getStringExtra("json_payload"));
            JSONObject headings = json.optJSONObject("headings");
            JSONObject contents = json.optJSONObject("contents");
            payload.title = headings != null ? headings.optString("en") : null;
            payload.body = contents != null ? contents.optString("en") : null;
            payload.additionalData = json.optJSONObject("data");
        } catch (Exception e) {
            Log.e(TAG, "Unreadable notification payload", e);
            return;
        }
        currentPayload = payload;
        displayedResult = null;
        OSNotificationReceivedResult received = new OSNotificationReceivedResult();
        received.payload = payload;
        // As in the SDK: a notification the app neither handled nor displayed is shown as it is.
        if (!onNotificationProcessing(received) && displayedResult == null) {
            displayNotification(new OverrideSettings());
        }
    }

    protected final OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Only the payload's title and body are used, with a fixed system info icon and one
        // default channel, unlike the SDK, which also applies the icons and other display fields
        // that a notification's payload carries.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(currentPayload != null ? currentPayload.title : null)
                .setContentText(currentPayload != null ? currentPayload.body : null)
                .setAutoCancel(true);
        if (overrideSettings != null && overrideSettings.extender != null) {
            builder.extend(overrideSettings.extender);
        }
        OSNotificationDisplayedResult result = new OSNotificationDisplayedResult();
        result.androidNotificationId = ++lastNotificationId;
        NotificationManagerCompat.from(this).notify(result.androidNotificationId, builder.build());
        Log.i(TAG, "Notification displayed with id " + result.androidNotificationId);
        displayedResult = result;
        return result;
    }
}

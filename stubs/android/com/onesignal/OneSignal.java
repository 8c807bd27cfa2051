// Stand-in for com.onesignal.OneSignal of the OneSignal Android SDK 3.x (push notifications), which no
// registry here serves. No network: init gives this install a player id, postNotification only logs
// what would have been sent.
package com.onesignal;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class OneSignal {

    private static final String TAG = "OneSignal";

    private static String userId;
    static NotificationOpenedHandler notificationOpenedHandler;

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public interface PostNotificationResponseHandler {
        void onSuccess(JSONObject response);

        void onFailure(JSONObject response);
    }

    public static class Builder {
        private final Context context;
        private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        private boolean unsubscribeWhenDisabled;
        private NotificationOpenedHandler openedHandler;

        Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            this.unsubscribeWhenDisabled = set;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.openedHandler = handler;
            return this;
        }

        public void init() {
            notificationOpenedHandler = openedHandler;
            if (userId == null) {
                userId = UUID.randomUUID().toString();
            }
            Log.i(TAG, "init for " + context.getPackageName() + ": player id " + userId
                    + ", in focus " + displayOption + ", unsubscribe when disabled " + unsubscribeWhenDisabled);
        }
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /**
     * Hands the player id to the handler; there is no push registration id without a push service.
     */
    public static void idsAvailable(IdsAvailableHandler handler) {
        Log.i(TAG, "idsAvailable: " + userId);
        handler.idsAvailable(userId, null);
    }

    /**
     * Logs the notification; nothing is delivered, so a given handler is told of the failure.
     */
    public static void postNotification(JSONObject json, PostNotificationResponseHandler handler) {
        Log.i(TAG, "postNotification: " + json);
        if (handler != null) {
            try {
                handler.onFailure(new JSONObject().put("errors", "no push service in this build"));
            } catch (Exception e) {
                Log.e(TAG, "postNotification", e);
            }
        }
    }
}

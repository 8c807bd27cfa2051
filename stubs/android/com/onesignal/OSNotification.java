// Stand-in for com.onesignal.OSNotification of the OneSignal Android SDK 3.x.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}

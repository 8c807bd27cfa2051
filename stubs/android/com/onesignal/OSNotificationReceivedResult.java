// Stand-in for com.onesignal.OSNotificationReceivedResult of the OneSignal Android SDK 3.x: a
// notification handed to NotificationExtenderService before it is shown.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}

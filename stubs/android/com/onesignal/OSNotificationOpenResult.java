// Stand-in for com.onesignal.OSNotificationOpenResult of the OneSignal Android SDK 3.x.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}

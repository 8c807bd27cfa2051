// Stand-in for com.onesignal.OSNotificationDisplayedResult of the OneSignal Android SDK 3.x.
package com.onesignal;

public class OSNotificationDisplayedResult {
    public int androidNotificationId;
}

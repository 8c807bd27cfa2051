// Stand-in for com.onesignal.OSNotificationPayload of the OneSignal Android SDK 3.x: the content of one
// notification.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public String body;
    public JSONObject additionalData;
}

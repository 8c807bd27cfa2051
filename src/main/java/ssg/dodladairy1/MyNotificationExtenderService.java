/*
 * Intercepts each incoming OneSignal notification, decorates its builder with the logo2 large icon
 * and a fixed accent color, displays it and logs the resulting Android notification id.
 */
package ssg.dodladairy1;

import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;

import java.math.BigInteger;

/**
 * Displays incoming OneSignal notifications with the app logo as large icon
 * and a custom accent color.
 */
public class MyNotificationExtenderService extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        NotificationExtenderService.OverrideSettings overrideSettings = new NotificationExtenderService.OverrideSettings();
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                // Sets the large icon show on the right of the notification.
                builder.setLargeIcon(BitmapFactory.decodeResource(MyNotificationExtenderService.this.getResources(), R.drawable.logo2));

                // The hex string is parsed through BigInteger because it exceeds
                // Integer.MAX_VALUE, where Integer.parseInt would throw; intValue keeps the low 32
                // bits as the negative color int that setColor takes.
                builder = builder.setColor(new BigInteger("FF0000FF", 16).intValue());

                return builder;
            }
        };
        OSNotificationDisplayedResult osDisplayedResult = displayNotification(overrideSettings);
        Log.d("OneSignalExample", "Notification displayed with id: " + osDisplayedResult.androidNotificationId);

        // Returning true tells OneSignal the notification was handled here, so only the version
        // displayed above is shown.
        return true;
    }
}

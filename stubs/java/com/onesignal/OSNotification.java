// Stand-in for the OneSignal SDK (3.x): a received notification.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}

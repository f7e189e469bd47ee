// Stand-in for the OneSignal SDK (3.x): what a notification-opened handler gets.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}

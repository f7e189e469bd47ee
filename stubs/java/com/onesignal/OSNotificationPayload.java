// Stand-in for the OneSignal SDK (3.x): a notification's content.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public JSONObject additionalData;
}

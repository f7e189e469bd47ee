/*
 * Turns incoming Firebase Cloud Messaging pushes into system notifications and reports token
 * changes to CleverTap. onMessageReceived copies the data payload into a Bundle, lets CleverTap
 * decide whether the push is its own, and reads body, title, image URL, link and a "which" value
 * from the matching keys. The image is downloaded synchronously by getBitmapfromUrl into the
 * shared bitmap field, and then sendNotification builds a notification whose tap opens
 * HomeActivity with the link, title and which values as extras. Messages with only a notification
 * payload and no data are logged and nothing else.
 */
package instagram.photo.video.downloader.repost.insta.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import instagram.photo.video.downloader.repost.insta.HomeActivity;
import instagram.photo.video.downloader.repost.insta.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessageService";

    /**
     * Last image fetched by onMessageReceived, overwritten on each message with a data payload;
     * null when the download or decode failed.
     */
    Bitmap bitmap;

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(@NonNull String msgId) {
        super.onMessageSent(msgId);

        Log.d(TAG, "onMessageSent: " + msgId);
    }

    @Override
    public void onSendError(@NonNull String msgId, @NonNull Exception e) {
        super.onSendError(msgId, e);
        Log.d(TAG, "onSendError: " + e);
    }

    @Override
    public void onNewToken(@NonNull String refreshedToken) {
        super.onNewToken(refreshedToken);
        // Registers the new token with CleverTap so its pushes keep reaching this install; the
        // second argument is passed as true.
        CleverTapAPI.getDefaultInstance(this).pushFcmRegistrationId(refreshedToken, true);

        Log.d(TAG, "onNewToken: " + refreshedToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Every branch below reads the data map, so a push carrying only a notification payload
        // produces no notification here.
        if (remoteMessage.getData().size() > 0) {
            Bundle extras = new Bundle();
            Map<String, String> data = remoteMessage.getData();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }

            // CleverTap inspects the copied extras to set fromCleverTap, which picks the branch
            // below.
            CleverTapAPI.NotificationInfo info = CleverTapAPI.getNotificationInfo(extras);

            if (info.fromCleverTap) {
                if (!Objects.equals(extras.getString("nm"), "") || extras.getString("nm") != null) {
                    String messageBody = extras.getString("nm");

                    // CleverTap sends the body under "nm"; a missing or empty "nm" falls back to
                    // the generic "message" key.
                    if (messageBody == null || messageBody.isEmpty()) {
                        messageBody = extras.getString("message");
                    }

                    String imageString = extras.getString("image");
                    String url = extras.getString("link");
                    String which = extras.getString("which");
                    String title = extras.getString("title");

                    String cleverTapTitle = extras.getString("nt");

                    // An explicit "title" wins; the CleverTap "nt" value is used only when "title"
                    // is null or empty.
                    if (TextUtils.isEmpty(title)) {
                        title = cleverTapTitle;
                    }

                    bitmap = getBitmapfromUrl(imageString);

                    // An empty or absent body skips the notification, but the viewed event below
                    // is still pushed.
                    if (messageBody != null && !messageBody.equals(""))
                        sendNotification(messageBody, bitmap, which, url, title);

                    // Reports the push as viewed to CleverTap using the same extras it classified.
                    CleverTapAPI.getDefaultInstance(this).pushNotificationViewedEvent(extras);
                }
            } else {
                // not from CleverTap handle yourself or pass to another provider
                String messageBody = remoteMessage.getData().get("message");
                String imageString = remoteMessage.getData().get("image");
                String url = remoteMessage.getData().get("link");
                String which = remoteMessage.getData().get("which");
                String title = remoteMessage.getData().get("title");
                bitmap = getBitmapfromUrl(imageString);
                // Posted without checking the body, so a payload lacking "message" still shows a
                // notification with empty text.
                sendNotification(messageBody, bitmap, which, url, title);
            }
        }
    }

    private void sendNotification(String messageBody, Bitmap iconBit, String which, String url, String title) {
        try {

            Log.i("Result", "Got the data yessss");
            Random random = new Random();
            // nextInt(101) yields 0..100, so id is 1..101 and the id + 1 used below is 2..102; a
            // draw of 0 gives notification id 2. Drawing an id already on screen replaces that
            // notification.
            final int id = random.nextInt(101) + 1;
            Intent resultIntent = new Intent(this, HomeActivity.class);
            // CLEAR_TASK with NEW_TASK makes a tap start HomeActivity in a fresh task, discarding
            // any existing back stack.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resultIntent.putExtra("which", which);

            resultIntent.putExtra("link", url);
            resultIntent.putExtra("title", title);

            // The request code matches the notification id, so notifications with different ids
            // keep separate PendingIntents. UPDATE_CURRENT refreshes the extras when a code
            // repeats, and ONE_SHOT makes the intent usable once.
            PendingIntent resultPending = PendingIntent.getActivity(this, id + 1, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

            builder.setLargeIcon(iconBit);

            builder.setSmallIcon(R.drawable.ic_launcher_icon);

            builder.setContentText(messageBody);
            builder.setContentTitle(title);

            // BigPictureStyle is applied only with a decoded image; without one the notification
            // stays plain text.
            if (iconBit != null) {
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(iconBit));
            }

            builder.setAutoCancel(true);
            builder.setSound(alarmSound);
            builder.setContentIntent(resultPending);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);

            builder.build();

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String NOTIFICATION_CHANNEL_ID = "messenger_general";
            String NOTIFICATION_CHANNEL_NAME = "General";
            String NOTIFICATION_CHANNEL_DESC = "General Notifications sent by the app";

            if (manager != null) {
                // From Android O a notification needs a channel; creating one with an existing id
                // is permitted, so this runs on every notification. The channel id is set on the
                // builder before building.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(
                            NOTIFICATION_CHANNEL_ID,
                            NOTIFICATION_CHANNEL_NAME,
                            NotificationManager.IMPORTANCE_HIGH
                    );

                    channel.setDescription(NOTIFICATION_CHANNEL_DESC);
                    channel.enableLights(true);
                    channel.setLightColor(Color.BLUE);
                    channel.enableVibration(true);
                    manager.createNotificationChannel(channel);

                    builder.setChannelId(NOTIFICATION_CHANNEL_ID);
                    manager.notify(id + 1, builder.build());
                } else {
                    manager.notify(id + 1, builder.build());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the URL with a blocking HTTP GET and decodes the body as a Bitmap. Any exception,
     * including a null or malformed URL that makes the URL constructor throw, is caught and
     * returns null; BitmapFactory also returns null for undecodable data.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // The stream is closed by try-with-resources and the connection is disconnected in
            // finally, whether decoding succeeds or throws.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

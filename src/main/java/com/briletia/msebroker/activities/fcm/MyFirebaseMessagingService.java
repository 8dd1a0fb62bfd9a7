/*
 * Receives Firebase Cloud Messaging callbacks: a new registration token is saved into the session
 * preferences, and data messages become high-priority notifications. onMessageReceived reads only
 * the data map, builds the text from whichever key combination is present and hands it to
 * showNotification. showNotification builds a notification that opens the app's launch activity,
 * creates the notification channel on API 26+ and posts it under an ID taken from the current
 * second.
 */
package com.briletia.msebroker.activities.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import app.session2.SessionPrefs;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.briletia.msebroker.activities.R;

import java.util.Date;
import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Request code for the content PendingIntent; nothing in this class changes it, so every
     * notification shares one PendingIntent that FLAG_UPDATE_CURRENT refreshes.
     */
    public int notificationId = 0;

    // Called with a new FCM registration token; stores it in the preferences
    @Override
    public void onNewToken(String token) {
        System.out.println("FCM TOKEN received");
        // apply() updates the preferences in memory at once and writes them to disk
        // asynchronously.
        SessionPrefs.getInstance(MyFirebaseMessagingService.this).prefs.edit().putString("fcm_device_id", token).apply();
    }

    public final void showNotification(String message){
        Intent notifyIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // The PendingIntent fires from outside any activity, so the launch intent needs
        // FLAG_ACTIVITY_NEW_TASK to start the app's task.
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), notificationId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Build the notification object
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String CHANNEL_ID = "MACS_NOTIFY";
            // The channel ID given to the constructor is replaced by setChannelId below, so the
            // notification is posted on MACS_NOTIFY.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "HLB_NOTIFY")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setChannelId(CHANNEL_ID)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setVibrate(new long[]{1000, 1000, 1000})
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(intent);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; on older versions the builder's priority, sound and
        // vibration settings apply instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Channel human readable title",
                    importance);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{
                    1000, 1000, 1000});
            // On later calls the channel already exists, and creating it again leaves the settings
            // the user can adjust as they are.
            notificationManager.createNotificationChannel(channel);
        }

        Random r = new Random();
        Date date = new Date();
        long seconds = date.getTime() / 1000;
        // Seconds since the epoch, folded below Integer.MAX_VALUE before the int cast:
        // 2,200,000,000 s becomes 52,516,353. Two notifications posted within the same second get
        // the same ID, so the later one replaces the earlier.
        int notID = (int) (seconds % Integer.MAX_VALUE);
        notificationManager.notify(notID, builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is read, and nothing is shown unless it carries notification_type.
        if(remoteMessage.getData() != null){
            Map<String, String> data = remoteMessage.getData();
            if( data.get("notification_type") != null){
                String message = data.get("notification_type").toString();
                // An announcement posts its title at once and then falls through to the checks
                // below, so an announcement that also carries one of those key sets yields a
                // second notification.
                if(message.equals("Announcement")){
                    String title = data.get("anntitle").toString();
                    String detail = data.get("anndetail").toString();
                    String id = data.get("annid").toString();
                    String dateTime = data.get("anndatetime").toString();
                    showNotification(title);
                }

                // Checks run from the most to the least specific key set. The IPO test needs only
                // stockcode and stockname, so it must stay after the matched-order, price-alert
                // and entitlement tests, or messages carrying those two keys plus others would
                // show as IPOs. E.g. stockcode X, stockname Y, matchedqty 100, matchedprice 1.50
                // gives "X - Y Matched Quantity 100 Price 1.50".
                if(data.get("matchedqty") != null && data.get("stockname") != null && data.get("stockcode") != null && data.get("matchedprice")!= null){
                    String stockcode = data.get("stockcode").toString();
                    String stockname = data.get("stockname").toString();
                    String matchedqty = data.get("matchedqty").toString();
                    String matchedprice = data.get("matchedprice").toString();
                    message = stockcode + " - " + stockname + " Matched Quantity " + matchedqty + " Price " +matchedprice;
                } else  if(data.get("stockcode") != null && data.get("stockname") != null && data.get("targetprice") != null){
                    message = "ALERT! " + data.get("stockcode").toString() + " " + data.get("stockname").toString()  + " has hit MYR " + data.get("targetprice").toString();
                } else  if(data.get("entitlement") != null && data.get("stockname") != null && data.get("newstitle") != null){
                    message = data.get("entitlement").toString() + " " + data.get("stockname").toString()  + " " + data.get("newstitle").toString();
                } else  if(data.get("stockname") != null && data.get("stockcode") != null){
                    message = "New IPO : " + data.get("stockcode").toString() + " - " + data.get("stockname").toString();
                } else  if(data.get("breakingnewsstatement") != null){
                    message = data.get("breakingnewsstatement").toString();
                }else  if(data.get("newstitle") != null){
                    message = data.get("newstitle").toString();
                }else  {
                    // No known key set, so nothing more is posted, though an announcement above
                    // has already been shown.
                    return;
                }
                // message now holds the text of the first matching branch, replacing the
                // notification_type value it started with.
                showNotification(message);

            }


        }
    }
}

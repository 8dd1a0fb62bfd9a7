/*
 * Robolectric tests of MyFirebaseMessagingService. deliver turns key/value pairs into a
 * RemoteMessage, passes it to onMessageReceived, and returns every notification the service's
 * NotificationManager has posted. An "Order" message must give one notification with the matched
 * trade in its text. Messages with no type, or an unknown type, must show nothing. onNewToken must
 * store the token in SessionPrefs.
 */
package com.briletia.msebroker.activities.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import app.session2.SessionPrefs;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    private List<Notification> deliver(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Reads arguments two at a time as key then value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        service.onMessageReceived(new RemoteMessage(bundle));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns all notifications posted so far by this service, not only those from this
        // message, so the second check below also covers the first delivery.
        return Shadows.shadowOf(manager).getAllNotifications();
    }

    private static String text(Notification n) {
        // String.valueOf gives "null" when the notification has no text extra.
        return String.valueOf(n.extras.getCharSequence(NotificationCompat.EXTRA_TEXT));
    }

    @Test
    public void matchedOrderIsNotified() {
        List<Notification> shown = deliver("notification_type", "Order", "stockcode", "ABC", "stockname", "Abc Bhd",
                "matchedqty", "100", "matchedprice", "1.25");
        assertEquals(1, shown.size());
        // The text is stockcode " - " stockname, then "Matched Quantity" matchedqty and "Price"
        // matchedprice.
        assertEquals("ABC - Abc Bhd Matched Quantity 100 Price 1.25", text(shown.get(0)));
    }

    @Test
    public void messageWithoutTypeOrKnownKeysShowsNothing() {
        assertTrue(deliver("stockcode", "ABC", "stockname", "Abc Bhd").isEmpty());
        assertTrue(deliver("notification_type", "Other", "unknown", "x").isEmpty());
    }

    @Test
    public void newTokenIsStored() {
        service.onNewToken("token-123");
        assertEquals("token-123", SessionPrefs.getInstance(service).prefs.getString("fcm_device_id", null));
    }
}

/*
 * Checks that push messages from both delivery paths, Firebase's messaging service and GCM's
 * intent service, are stored through DataHelper and raise a notification whose tap opens
 * HomeActivity on a chosen drawer position. payload builds the JSON body both paths carry,
 * firebase and gcm hand it over as each library would, and lastNotification with openedPosition
 * read back what the app posted. Steps within one test build on each other: the reply in the first
 * test is matched by its QFID to the query stored just before it.
 */
package com.taltalio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.taltalio.worker.DataHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 26: push messages stored as the code says, with a notification that opens Home. */
public class PushTest extends AppTestCase {

    /**
     * Every message gets the same five fields, and more is read as key, value pairs, so "QFID",
     * "1500" adds QFID=1500; an odd count leaves a key with no value and throws at more[i + 1].
     */
    static String payload(String type, String subject, String message, String... more) throws Exception {
        JSONObject json = new JSONObject().put("Message", message).put("Date", "17-Dec-2026").put("Msg_Type", type)
                .put("Subject", subject).put("Img", "");
        for (int i = 0; i < more.length; i += 2) {
            json.put(more[i], more[i + 1]);
        }
        return json.toString();
    }

    /** Delivers a message to MyFirebaseMessagingService as Firebase does. */
    static void firebase(String payload) {
        // The payload rides in the extra named title, and startCommand runs the service's handling
        // once, synchronously.
        Intent event = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("title", payload);
        Robolectric.buildService(MyFirebaseMessagingService.class, event).create().startCommand(0, 1);
    }

    /** Delivers an intent to GCMIntentService as GCM does. */
    static void gcm(Intent intent) {
        // Setting ACTION_MESSAGE routes the intent to onMessage, or to onDeletedMessages when it
        // carries the deleted-messages type.
        Robolectric.buildIntentService(GCMIntentService.class, intent.setAction(GCMBaseIntentService.ACTION_MESSAGE))
                .create().handleIntent();
    }

    private static Notification lastNotification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is read each time, so each check relies on the app posting every push under that
        // one id, the newest replacing the last.
        return shadowOf(manager).getNotification(0);
    }

    private static String openedPosition(Notification notification) {
        // The content intent may hold a back stack of intents; the last one is the screen the tap
        // lands on, and it must be Home.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        Intent opened = intents[intents.length - 1];
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        // The position extra names the drawer item Home opens: below, Fees and Behaviour give 0, a
        // query 2, Ward 12 and homework 14.
        return opened.getStringExtra("position");
    }

    @Test
    public void firebaseStoresEachKindAndNotifies() throws Exception {
        DataHelper db = new DataHelper(app());
        firebase(payload("Fees", "Fees due for the third term of the year", "Please pay by Friday."));
        Cursor alert = db.queueAlertMsgs("fees");
        alert.moveToFirst();
        // Column 2 holds the subject cut to 25 characters plus "...": "Fees due for the third te"
        // is exactly 25 characters.
        assertEquals("Fees due for the third te...", alert.getString(2));
        assertEquals("0", openedPosition(lastNotification()));
        // The notification text keeps the whole subject; only the stored copy is shortened.
        assertEquals("Fees due for the third term of the year",
                lastNotification().extras.getString(Notification.EXTRA_TEXT));

        firebase(payload("QueryToFaculty", "Mathematics", "What is a prime?", "EmpID", "201", "StudentID", "101",
                "QFID", "1500", "SubjectID", "11", "StudentName", "Asha Verma", "ClassSec", "V A"));
        Cursor query = db.queueStudentQuery();
        query.moveToFirst();
        assertEquals("Asha Verma", query.getString(1));
        // A new query has no answer yet, so column 5 stays empty until the reply below fills it.
        assertEquals("", query.getString(5));
        assertEquals("2", openedPosition(lastNotification()));

        // The reply carries only QFID 1500 and is expected to fill the answer of the stored query
        // with that id, not add a row.
        firebase(payload("ReplyToStudent", "Mathematics", "A number with two divisors.", "QFID", "1500"));
        query = db.queueStudentQuery();
        query.moveToFirst();
        assertEquals("A number with two divisors.", query.getString(5));

        firebase(payload("HomeWork", "Homework", "Read chapter 2."));
        assertEquals("14", openedPosition(lastNotification()));
    }

    @Test
    public void gcmStoresMessagesAndReportsDeletedOnes() throws Exception {
        logInStudent();
        // Home is open before the message arrives so the app's notice to an open Home screen can
        // be seen.
        HomeActivity home = openHome();
        gcm(new Intent().putExtra("msg", payload("Behaviour", "Good conduct", "Helped a classmate.")));
        Cursor alert = new DataHelper(app()).queueAlertMsgs("Behaviour");
        assertEquals(1, alert.getCount());
        // The notice reaches Home through work queued on the main looper, so newMessage is only
        // set after idling it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Behaviour", home.newMessage); // the open Home screen heard of it
        assertEquals("0", openedPosition(lastNotification()));

        gcm(new Intent().putExtra("msg", payload("Ward", "Ward in action", "New pictures.")));
        assertEquals("12", openedPosition(lastNotification()));

        // The deleted count travels as the string "3"; the base service parses it to 3 and the app
        // formats gcm_deleted with it.
        gcm(new Intent().putExtra(GCMBaseIntentService.EXTRA_MESSAGE_TYPE, GCMBaseIntentService.DELETED_MESSAGES)
                .putExtra(GCMBaseIntentService.EXTRA_TOTAL_DELETED, "3"));
        assertEquals(app().getString(R.string.gcm_deleted, 3),
                lastNotification().extras.getString(Notification.EXTRA_TEXT));
    }
}

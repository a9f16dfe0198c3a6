/*
 * Handles incoming push data messages. The "title" entry of the payload holds a nested JSON string
 * whose fields are Message, Date, Msg_Type and Subject. Depending on Msg_Type, the message is
 * saved through DataHelper as a new faculty query, as a reply to an existing query, or as a
 * general message. The controller is then told to refresh the screen, and a notification opens
 * HomeActivity at a position chosen by type. Every notification uses ID 0, so each one replaces
 * the previous one.
 */
package com.taltalio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taltalio.worker.DataHelper;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM Service";
    NotificationChannel mChannel;
    public String msg;
    private Controller aController = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // The application context is cast to Controller. If the cast fails, the exception is
            // caught below and the message is dropped.
            aController = (Controller) getApplicationContext();
            // Any missing key, or a "title" that is not valid JSON, throws JSONException; the
            // whole message is then skipped, and no notification is shown.
            final JSONObject reader = new JSONObject(remoteMessage.getData());
            Log.e("JSON_OBJECT", reader.toString());
            Log.i(TAG, "Received message");
            String message = reader.getString("title");
            JSONObject jobj = new JSONObject(message);
            msg = jobj.getString("Message");
            String dt = jobj.getString("Date");
            String type = jobj.getString("Msg_Type");
            String sbj = jobj.getString("Subject");
            Log.i(TAG, "message" + message);
            if (type.equals("QueryToFaculty")) {
                String empid = jobj.getString("EmpID");
                String stdid = jobj.getString("StudentID");
                String qrid = jobj.getString("QFID");
                String sbj1 = jobj.getString("Subject");
                String sbj_id = jobj.getString("SubjectID");
                String stdnm = jobj.getString("StudentName");
                String classid = jobj.getString("ClassSec");
                DataHelper dh = new DataHelper(getApplicationContext());
                // A subject longer than 25 characters is stored as its first 25 characters plus
                // "..." for the short title, with the full text as the second argument. For
                // example, a 30-character subject gives a 28-character title.
                if (sbj1.length() > 25)
                    dh.addNewQuery(empid, sbj1.substring(0, 25) + "...", sbj1, dt, msg, stdid, qrid, "", "", sbj_id, stdnm, classid);
                else
                    dh.addNewQuery(empid, sbj1, sbj1, dt, msg, stdid, qrid, "", "", sbj_id, stdnm, classid);
            } else if (type.equals("ReplyToStudent")) {
                // ReplyToStudent and FReplyToStudent are handled the same way. QFID must parse as
                // a long, or NumberFormatException ends processing.
                String qrid = jobj.getString("QFID");
                DataHelper dh = new DataHelper(getApplicationContext());
                dh.updateSQuery(msg, Long.parseLong(qrid), dt);
            } else if (type.equals("FReplyToStudent")) {
                String qrid = jobj.getString("QFID");
                DataHelper dh = new DataHelper(getApplicationContext());
                dh.updateSQuery(msg, Long.parseLong(qrid), dt);
            } else if (type.equalsIgnoreCase("Exam") || type.equalsIgnoreCase("Result") || type.equalsIgnoreCase("birthday") || type.equalsIgnoreCase("Campus") || type.equalsIgnoreCase("Holiday") || type.equalsIgnoreCase("Other") || type.equalsIgnoreCase("Time Table") || type.equalsIgnoreCase("attendance Status") || type.equalsIgnoreCase("Behaviour") || type.equalsIgnoreCase("Note") || type.equalsIgnoreCase("Fees") || type.equalsIgnoreCase("TimeTable") || type.equalsIgnoreCase("LeaveApproval") || type.equalsIgnoreCase("LeaveAlert") || type.equalsIgnoreCase("IssuedBook") || type.equalsIgnoreCase("LeaveRejected")) {
                sbj = jobj.getString("Subject");
                String url = "";
                if (!jobj.getString("Img").equals(""))
                    url = Config.PROJECT_URL + jobj.getString("Img");
                DataHelper dh = new DataHelper(getApplicationContext());
                if (sbj.length() > 25)
                    dh.addmsg(sbj.substring(0, 25) + "...", sbj, msg, dt, type, url, type);
                else
                    dh.addmsg(sbj, sbj, msg, dt, type, url, type);
            } else if (type.equals("Syllabus")) {
                sbj = jobj.getString("Subject");
                String url = "";
                if (!jobj.getString("Img").equals(""))
                    url = Config.PROJECT_URL + jobj.getString("Img");
                DataHelper dh = new DataHelper(getApplicationContext());
                if (sbj.length() > 25)
                    dh.addmsg(sbj.substring(0, 25) + "...", sbj, msg, dt, "Syllabus", url, "");
                else
                    dh.addmsg(sbj, sbj, msg, dt, "Syllabus", url, "");
            }
            // Reached for every type, including unmatched ones, so an unknown type still refreshes
            // the screen and shows a notification even though nothing is saved.
            aController.displayMessageOnScreen(getApplicationContext(), type);
            generateNotification(getApplicationContext(), sbj, type);
        } catch (Exception ex) {
            Log.i(TAG, ex.toString());
        }
    }

    /**
     * Builds and posts a notification whose tap opens HomeActivity with a "position" extra. Query
     * types get "2", Ward gets "12", HomeWork gets "14", and everything else gets "0".
     */
    private void generateNotification(Context context, String message, String type) {
        try {
            Intent notificationIntent;
            if (type.equals("QueryToFaculty") || type.equals("ReplyToStudent") || type.equals("FReplyToStudent")) {
                notificationIntent = new Intent(context, HomeActivity.class);
                notificationIntent.putExtra("position", "2");
            } else if (type.equals("Ward")) {
                notificationIntent = new Intent(context, HomeActivity.class);
                notificationIntent.putExtra("position", "12");
            } else if (type.equals("HomeWork")) {
                notificationIntent = new Intent(context, HomeActivity.class);
                notificationIntent.putExtra("position", "14");
            } else {
                notificationIntent = new Intent(context, HomeActivity.class);
                notificationIntent.putExtra("position", "0");
            }
            // The stack builder adds HomeActivity's declared parent activities, so Back from the
            // opened screen goes through them.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(HomeActivity.class);
            stackBuilder.addNextIntent(notificationIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT makes each new notification overwrite the
            // extras of the pending intent. FLAG_ONE_SHOT lets that intent fire only once.
            PendingIntent intent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap bigIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
            // From M on, the notification gets a large icon and a channel ID. The channel object
            // itself is built only on O and later, where it is required.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mChannel =
                            new NotificationChannel("TA_01", "TA", NotificationManager.IMPORTANCE_HIGH);
                }
                String channelId = "TA_01";

                nb.setSmallIcon(R.drawable.alertblack)
                        .setLargeIcon(bigIcon)
                        .setContentTitle("Greenfield School")
                        .setContentText(message)
                        .setContentIntent(intent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setChannelId(channelId)
                        .setAutoCancel(true);
            } else {
                nb.setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Greenfield School")
                        .setContentText(message)
                        .setContentIntent(intent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setAutoCancel(true);
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose ID already exists does nothing, so this runs safely for
                // every message.
                notificationManager.createNotificationChannel(mChannel);
            }
            // ID 0 is reused for every notification, so a new message replaces the one already
            // shown.
            notificationManager.notify(0, nb.build());
        } catch (Exception ex) {
            Log.i(TAG, ex.toString());
        }
    }
}

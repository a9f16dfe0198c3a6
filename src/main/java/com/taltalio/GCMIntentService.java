/*
 * Handles Google Cloud Messaging callbacks for the app: registration, unregistration, incoming
 * pushes, deleted-message counts and errors. Each callback first casts the application context to
 * Controller. On registration it sends the user's details to the app server, then on the main
 * thread saves the comma-separated reply into preferences and a local database and opens
 * HomeActivity. Incoming messages are parsed from JSON, stored through DataHelper according to
 * their Msg_Type, and then shown as a notification. The notification reopens HomeActivity with a
 * position extra chosen from the same type.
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
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.taltalio.worker.DataHelper;

import org.json.JSONObject;

/**
 * IntentService responsible for handling GCM messages.
 */

public class GCMIntentService extends GCMBaseIntentService {


    @SuppressWarnings("hiding")
    private static final String TAG = "GCMIntentService";
    /**
     * Server reply from the registration call; it is written on the service's worker thread and
     * read later by the Runnable posted to the main looper, which is why it is a field rather than
     * a local.
     */
    String postresult ="";
    /**
     * Set lazily from the application context, which must be a Controller or the cast throws;
     * every callback repeats the null check because any of them may run first.
     */
    private Controller aController = null;
    /**
     * Built only on Android O and later inside generateNotification and handed to the
     * NotificationManager in the same call; on older versions it stays null and is never used.
     */
    NotificationChannel mChannel;
    /**
     * Constructor
     */
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * Method called on device registered
     */
    @Override
    protected void onRegistered(Context context, String registrationId) {
        try {
            if (aController == null) {
                aController = (Controller) getApplicationContext();
            }
            Log.i(TAG, "Device registered: regId = " + registrationId);
            Log.i(TAG, "Your device registred with GCM");
            // Skips the server call when the device is already recorded as registered, so a
            // repeated GCM registration callback does not register the user twice; the static
            // RegisterActivity fields must already be filled when this runs.
            if (!aController.getisregvalue(context)) {
                postresult = aController.register(context, RegisterActivity.name,
                        RegisterActivity.email, RegisterActivity.mobileno,
                        registrationId, RegisterActivity.codeno, RegisterActivity.selectedcategory,RegisterActivity.selectedRole);
                // Toasts, dismissing the dialog and starting an activity have to happen on the UI
                // thread, so the reply is handled in a Runnable posted to the main looper rather
                // than on the thread that made the network call.
                final Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Success is a substring check, so a reply containing "Registered"
                        // anywhere takes this branch; any other reply is shown to the user as-is
                        // in the else branch.
                        if(postresult.contains("Registered")) {
                            Toast.makeText(getApplicationContext(), "Registered Successfully...", Toast.LENGTH_LONG).show();
                            DataHelper dh;
                            if (aController == null) {
                                aController = (Controller) getApplicationContext();
                            }
                            String[] response = postresult.split(",");

                            dh = new DataHelper(getApplicationContext());
                            String mothername="";
                            // Index 10 exists only when there are at least 11 fields; with exactly
                            // 11 fields mothername is set but the shorter branch below still runs
                            // and stores an empty last value.
                            if(response.length > 10){
                                mothername = response[10];
                            }
                            // At least 12 fields means response[11] is present and saved;
                            // otherwise an empty string takes its place in both the preferences
                            // and the database row.
                            if (response.length >= 12) {

                                aController.saveBooleanInSP(getApplicationContext(),true, true,

                                        response[1],
                                        RegisterActivity.name,
                                        RegisterActivity.email,
                                        RegisterActivity.mobileno,
                                        RegisterActivity.codeno,
                                        RegisterActivity.selectedcategory,
                                        RegisterActivity.codeno, response[2],
                                        response[3],
                                        response[4],
                                        response[5],
                                        response[6],
                                        response[7],
                                        response[8],
                                        response[9],
                                        mothername,
                                        response[11]);
                                dh.adduser(response[1], RegisterActivity.name,
                                        RegisterActivity.email,
                                        RegisterActivity.mobileno,
                                        RegisterActivity.selectedcategory,
                                        RegisterActivity.codeno,
                                        response[9], mothername,
                                        response[11]);
                            }
                            else {
                                aController.saveBooleanInSP(getApplicationContext(),true, true,

                                        response[1],
                                        RegisterActivity.name,
                                        RegisterActivity.email,
                                        RegisterActivity.mobileno,
                                        RegisterActivity.codeno,
                                        RegisterActivity.selectedcategory,
                                        RegisterActivity.codeno, response[2],
                                        response[3],
                                        response[4],
                                        response[5],
                                        response[6],
                                        response[7],
                                        response[8],
                                        response[9],
                                        mothername,
                                        "");
                                dh.adduser(response[1], RegisterActivity.name,
                                        RegisterActivity.email,
                                        RegisterActivity.mobileno,
                                        RegisterActivity.selectedcategory,
                                        RegisterActivity.codeno,
                                        response[9], mothername,
                                        "");
                            }
                            // The progress dialog is static on RegisterActivity and may already be
                            // gone, hence the null check before dismissing it in every outcome.
                            if(RegisterActivity.pd != null) {
                                RegisterActivity.pd.dismiss();
                            }
                            Intent in = new Intent(getApplicationContext(), HomeActivity.class);
                            // Starting an activity from a non-activity context requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(in);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), postresult,
                                    Toast.LENGTH_LONG).show();
                            if(RegisterActivity.pd != null) {
                                RegisterActivity.pd.dismiss();
                            }
                        }

                    }
                });

            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
            // Any failure before the Runnable is posted still dismisses the registration dialog so
            // it does not stay on screen.
            if(RegisterActivity.pd != null) {
                RegisterActivity.pd.dismiss();
            }
        }

    }

    /**
     * Method called on device un registred
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        try {
            if (aController == null) {
                aController = (Controller) getApplicationContext();
            }
            Log.i(TAG, "Device unregistered");
            // Passes the expiring registration ID on to the Controller.
            aController.unregister(context, registrationId);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }

    }

    /**
     * Method called on Receiving a new message
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        try {
            if (aController == null) {
                aController = (Controller) getApplicationContext();
            }
            Log.i(TAG, "Received message");
            // The payload is a JSON string in the "msg" extra; a missing key or field makes
            // getString throw, the catch below logs it, and no notification is shown for that
            // message.
            String message = intent.getExtras().getString("msg");
            JSONObject jobj = new JSONObject(message);
            String msg = jobj.getString("Message");
            String dt = jobj.getString("Date");
            String msg_type = jobj.getString("Msg_Type");
            String subject = jobj.getString("Subject");
            Log.i(TAG,"message"+message);
            // Types are compared exactly here, while the long list further down uses
            // equalsIgnoreCase; a type that matches none of the branches is stored nowhere but is
            // still notified.
            if(msg_type.equals("QueryToFaculty"))
            {
                String senderEmail = jobj.getString("EmpID");
                String studentID = jobj.getString("StudentID");
                String qfID = jobj.getString("QFID");
                String sub = jobj.getString("Subject");
                String subjectID = jobj.getString("SubjectID");
                String sName = jobj.getString("StudentName");
                String classSec = jobj.getString("ClassSec");
                DataHelper dh = new DataHelper(context);
                // Subjects longer than 25 characters get a short form for display: a 30-character
                // subject becomes its first 25 characters plus "...", 28 characters in all, while
                // the full text goes in as the next argument.
                if(sub.length()>25)
                {
                    dh.addNewQuery(senderEmail, sub.substring(0,25)+"...", sub, dt, msg, studentID,qfID, "","",subjectID,sName,classSec);
                }
                else
                {
                    dh.addNewQuery(senderEmail, sub, sub, dt, msg, studentID,qfID, "","",subjectID,sName,classSec);
                }
            }
            else if(msg_type.equals("ReplyToStudent"))
            {
                String qfID = jobj.getString("QFID");
                DataHelper dh = new DataHelper(context);
                // QFID has to be numeric; otherwise Long.parseLong throws NumberFormatException,
                // nothing is updated and the notification is skipped.
                dh.updateSQuery(msg,Long.parseLong(qfID),dt);
            }
            else if(msg_type.equals("FReplyToStudent"))
            {
                // Faculty replies update the stored query exactly as student replies do, keyed by
                // the same numeric QFID.
                String qfID = jobj.getString("QFID");
                DataHelper dh = new DataHelper(context);
                dh.updateSQuery(msg,Long.parseLong(qfID),dt);
            }
            else if(msg_type.equalsIgnoreCase("exam") || msg_type.equalsIgnoreCase("Result") || msg_type.equalsIgnoreCase("birthday") || msg_type.equalsIgnoreCase("Campus") || msg_type.equalsIgnoreCase("Holiday") || msg_type.equalsIgnoreCase("Other") || msg_type.equalsIgnoreCase("Time Change") || msg_type.equalsIgnoreCase("attendance Status") || msg_type.equalsIgnoreCase("HomeWork") || msg_type.equalsIgnoreCase("Behaviour") || msg_type.equalsIgnoreCase("Note") || msg_type.equalsIgnoreCase("Fees") || msg_type.equalsIgnoreCase("TimeTable") || msg_type.equalsIgnoreCase("LeaveApproval"))
            {
                String title = jobj.getString("Subject");
                String img_url ="";
                // An empty Img field leaves img_url empty; otherwise the relative path is prefixed
                // with Config.PROJECT_URL to form a full address.
                if(!jobj.getString("Img").equals(""))
                {
                    img_url = Config.PROJECT_URL + jobj.getString("Img");
                }
                DataHelper dh = new DataHelper(context);
                if(title.length()>25)
                {
                    dh.addmsg(title.substring(0,25)+"...",title,msg,dt,msg_type,img_url,msg_type);
                }
                else
                {
                    dh.addmsg(title,title,msg,dt,msg_type,img_url,msg_type);
                }
            }
            else
            {
                // Syllabus is stored with a fixed "Syllabus" category and an empty last argument,
                // unlike the shared branch above.
                if(msg_type.equals("Syllabus"))
                {
                    String title = jobj.getString("Subject");
                    String img_url ="";
                    if(!jobj.getString("Img").equals(""))
                    {
                        img_url = Config.PROJECT_URL + jobj.getString("Img");
                    }
                    DataHelper dh = new DataHelper(context);
                    if(title.length()>25)
                    {
                        dh.addmsg(title.substring(0,25)+"...",title,msg,dt,"Syllabus",img_url,"");
                    }
                    else
                    {
                        dh.addmsg(title,title,msg,dt,"Syllabus",img_url,"");

                    }

                }


            }

            // notifies user
            aController.displayMessageOnScreen(context,msg_type);
            // The notification text is the message's Subject, not its body, and the type decides
            // which page the notification opens.
            generateNotification(context, subject,msg_type);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }


    /**
     * Method called on receiving a deleted message
     */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        try {
            if (aController == null) {
                aController = (Controller) getApplicationContext();
            }
            Log.i(TAG, "Received deleted messages notification");
            // Builds the text from a string resource with the count of messages the server
            // dropped, then shows it with an empty type, so the click opens position "0".
            String message = getString(R.string.gcm_deleted, total);
            // notifies user
            generateNotification(context, message,"");
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * Method called on Error
     */
    @Override
    public void onError(Context context, String errorId) {
        try {
            if (aController == null) {
                aController = (Controller) getApplicationContext();
            }
            // Only logs the error; no retry is scheduled here.
            Log.i(TAG, "Received error: " + errorId);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        try {
            if (aController == null) {
                aController = (Controller) getApplicationContext();
            }
            Log.i(TAG, "Received recoverable error: " + errorId);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
        // The superclass result decides whether GCM retries, so logging here does not change retry
        // behaviour.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private void generateNotification(Context context, String message,String msgtype) {
        try {
            // Open HomeActivity on the matching page on Notification Click
            Intent intent;
            // Query traffic of all three kinds opens position "2", the type "Ward" opens "12", and
            // every other type, including an empty one, opens "0"; HomeActivity reads this extra
            // to pick the page.
            if(msgtype.equals("QueryToFaculty") || msgtype.equals("ReplyToStudent") || msgtype.equals("FReplyToStudent"))
            {
                intent = new Intent(context,
                        HomeActivity.class);
                intent.putExtra("position","2");
            }
            else
            {
                if(msgtype.equals("Ward"))
                {
                    intent = new Intent(context,
                            HomeActivity.class);
                    intent.putExtra("position","12");
                }
                else
                {
                    intent = new Intent(context,
                            HomeActivity.class);
                    intent.putExtra("position","0");
                }
            }
            // This ensures that navigating backward from the Activity leads out of your application to the Home screen.
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            // Adds HomeActivity's declared parent activities beneath it, so pressing Back from the
            // notification leads out through those parents rather than into an arbitrary task.
            taskStackBuilder.addParentStack(HomeActivity.class);

            // Adds the Intent that starts the Activity to the top of the stack
            taskStackBuilder.addNextIntent(intent);
            // Request code 0 is reused for every notification, so FLAG_UPDATE_CURRENT replaces the
            // extras of the existing PendingIntent and the latest position wins; FLAG_ONE_SHOT
            // lets it fire only once.
            PendingIntent resultPendingIntent =
                    taskStackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                    );

            // Create Bitmap instance
            Bitmap bitMap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // The same ID is set on the builder and on the channel below; the two have to match
            // for the notification to appear on Android O and later.
            String NOTIFICATION_CHANNEL_ID = "TA_01";
            // From Marshmallow on, the notification gets the alertblack small icon, the launcher
            // bitmap as large icon and a channel ID; older versions use the launcher icon as small
            // icon and set no channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                     // IMPORTANCE_HIGH makes the notification make a sound and show as a heads-up
                     // on O and later.
                     mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "TA", NotificationManager.IMPORTANCE_HIGH);
                }
                builder.setSmallIcon(R.drawable.alertblack)
                        .setLargeIcon(bitMap)
                        .setContentTitle("Example School")
                        .setContentText(message)
                        .setContentIntent(resultPendingIntent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setChannelId(NOTIFICATION_CHANNEL_ID)
                        .setAutoCancel(true);
            }
            else{
                builder.setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Example School")
                        .setContentText(message)
                        .setContentIntent(resultPendingIntent)
                        .setSound(
                                RingtoneManager
                                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setAutoCancel(true);
            }
            // Create Notification Manager
            NotificationManager notificationmanager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Registering a channel whose ID already exists does not create a duplicate, so
                // calling this for every message is harmless.
                notificationmanager.createNotificationChannel(mChannel);
            }
            // The fixed ID 0 means each new push replaces the previous notification instead of
            // stacking a new one.
            notificationmanager.notify(0,  builder.build());
        } catch (Exception e) {
            // Any failure while building or posting the notification is only logged; the message
            // has already been stored by then.
            Log.i(TAG, e.toString());
        }
    }

}

/*
 * Runs the app's home screen: a navigation drawer whose selections swap fragments into one
 * container, with a header showing the signed-in user's name, class and photo. onCreate checks
 * connectivity through the application-wide Controller, registers a message receiver and reads the
 * app version and a device description into fields. It then starts GetCurrentDetails, which
 * fetches the current student record, stores it through Controller, refreshes the header and only
 * then calls SaveAppDetails to post device and version data. CheckForUpdate separately compares
 * the installed version with the server's and may show the update dialog. The async callbacks run
 * on the main thread and read fields and header views that onCreate assigns.
 */
package com.taltalio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;
import com.taltalio.Query.FacultyQuery;
import com.taltalio.Query.StudentQuery;
import com.taltalio.action.Wardlist;
import com.taltalio.alert.AttendanceFragment;
import com.taltalio.alert.BehaviourFragment;
import com.taltalio.alert.BirthdayFragment;
import com.taltalio.alert.InboxFragment;
import com.taltalio.attendance.Attendance;
import com.taltalio.attendance.StuAttenActivity;
import com.taltalio.event.MessMenu;
import com.taltalio.event.eventList;
import com.taltalio.leave.LeaveActivity;
import com.taltalio.leave.StudentLeaveActivity;
import com.taltalio.library.LibraryLedger;
import com.taltalio.sibling.checkSibling;
import com.taltalio.worker.AppJsonClass;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Each holds its running task and is reset to null in that task's onPostExecute.
     */
    AsyncTask<Void, Void, String> TaskDetails, TaskUpdate;
    CircleImageView img;
    TextView name, detail;
    Dialog dialog;
    String FCMID;
    private ProgressDialog progressDialog, pdImage;

    /**
     * currentVersion is the installed versionName, OnlineVersion the trimmed server reply, and
     * UserMobVersion the hyphen-joined device description sent by SaveAppDetails.
     */
    String currentVersion, OnlineVersion,UserMobVersion;
    /**
     * C_ver is currentVersion parsed as a float, so update checks compare numbers rather than
     * strings.
     */
    Float C_ver, O_ver;
    /**
     * Target of the Volley POST in SaveAppDetails, built once from Config.SERVER_URL_JSON when the
     * class loads.
     */
    private static String URL_SaveDetails = Config.SERVER_URL_JSON + "/MobileAppStatusOfStudent";

    private Controller aController = null;
    String newMessage = null;

    // Broadcast Receiver entertains broadcast messages
    private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores the "message" extra in newMessage while holding Controller's wake lock; a
            // broadcast with no extras throws here and is only logged.
            try {
                newMessage = intent.getExtras().getString("message");
                aController.acquireWakeLock(context);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                aController.releaseWakeLock();
            } catch (Exception e) {
                Log.i("TA", e.toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
        
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_home);
            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Maple Grove School");

            // get Internet status
            aController = (Controller) getApplicationContext();
            // With no connection the method returns before registering the receiver or building
            // the drawer, so onDestroy's unregisterReceiver throws IllegalArgumentException, which
            // its catch logs.
            if (!aController.isConnectingToInternet()) {
                aController.showAlertDialog(HomeActivity.this, "Internet Connection Error", "Please connect to working Internet connection", false);
                return;
            }
            // From API 33 the flags overload is available, and RECEIVER_NOT_EXPORTED limits
            // delivery to broadcasts sent from inside this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mHandleMessageReceiver, new IntentFilter(Config.DISPLAY_MESSAGE_ACTION), RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mHandleMessageReceiver, new IntentFilter(Config.DISPLAY_MESSAGE_ACTION));
            }
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Requires versionName to parse as one float, e.g. "2.5" gives 2.5f; a name like
            // "2.5.1" throws NumberFormatException, and the outer catch skips all remaining setup.
            C_ver = Float.valueOf(currentVersion);
            // Joins manufacturer, model and release with the name of the VERSION_CODES field found
            // at array index SDK_INT, using reflection.
            UserMobVersion = Build.MANUFACTURER+"-"+Build.MODEL+"-"+Build.VERSION.RELEASE+"-"+Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName();
            // The token may be null; "".equals(null) is false, so a null token still passes the
            // check below and is later posted as Gcm_regId.
            FCMID = FirebaseInstanceId.getInstance().getToken();
            // Started before the header views are looked up; its onPostExecute is queued on this
            // main thread, so it runs only after onCreate returns, by which time detail and img
            // are set whenever the drawer branch below ran.
            GetCurrentDetails();

            if (!"".equals(FCMID)) {

                final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                        this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawer.setDrawerListener(toggle);
                toggle.syncState();

                final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
                navigationView.setNavigationItemSelectedListener(this);
                final View navigationHeader=navigationView.getHeaderView(0);
                // A "position" extra selects the drawer item by index, e.g. "3" opens the fourth
                // item; extras without "position" make parseInt(null) throw, and the outer catch
                // then skips the header and the update check.
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    displayView(navigationView.getMenu().getItem(Integer.parseInt(extras.getString("position"))));
                    navigationView.getMenu().getItem(Integer.parseInt(extras.getString("position"))).setChecked(true);
                } else {
                    displayView(navigationView.getMenu().getItem(0));
                    navigationView.getMenu().getItem(0).setChecked(true);
                }

	                name = (TextView)navigationHeader. findViewById(R.id.name);
                    img=(CircleImageView) navigationHeader.findViewById(R.id.profile_image);
                    detail=(TextView)navigationHeader.findViewById(R.id.detail);
            
	                // The saved name is shown title-cased, e.g. "rAM kumar" becomes "Ram Kumar".
	                name.setText(toTitleCase(aController.getusername(getApplicationContext())));
	              	// Shows previously saved values at once; GetCurrentDetails rewrites this text
	              	// after it saves fresh ones.
	              	detail.setText("Class - "+aController.getcurrentclassname(getApplicationContext())+"-"+aController.getcurrentsectionname(getApplicationContext())+"  Scholar No.- "+aController.getscholarno(getApplicationContext()).toUpperCase(Locale.US));

                //--------------------check for update------------------
                CheckForUpdate();
            }
        } catch (Exception e) {
            Log.i("HomeActivity", e.toString());

        }
    }

    /**
     * Title-cases the first non-whitespace character of each word and lower-cases the rest,
     * keeping all whitespace; e.g. "  jOHN  smith" becomes "  John  Smith", and null returns null.
     */
    public static String toTitleCase(String givenString) {
        if (givenString == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(givenString);
        int length = sb.length();
        // first non-whitespace character of each word is title-cased, the rest lower-cased
        boolean capitalizeNext = true;
        // capitalizeNext is set by any whitespace character and cleared by the first
        // non-whitespace character after it, so runs of spaces or tabs count as one word break.
        for (int i = 0; i < length; i++) {
            char ch = sb.charAt(i);
            if (capitalizeNext) {
                if (!Character.isWhitespace(ch)) {
                    sb.setCharAt(i, Character.toTitleCase(ch));
                    capitalizeNext = false;
                }
            } else if (Character.isWhitespace(ch)) {
                capitalizeNext = true;
            } else {
                sb.setCharAt(i, Character.toLowerCase(ch));
            }
        }
        return sb.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Calls the superclass back handling directly, bypassing this class's onBackPressed, which
        // only closes the drawer, so logout leaves the activity.
        if (id == R.id.logout) {
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        displayView(item);
        return true;
    }

    /**
     * Maps a drawer item's id to a new fragment and swaps it into frame_container; for attendance,
     * leave and communication, the "Student" category gets the student screen and every other
     * category gets the staff screen.
     */
    private void displayView(MenuItem menuItem) {
        Fragment fragment = null;
        int itemId = menuItem.getItemId();

        if (itemId == R.id.view_attendance) {
        	if(aController.getuserCategory(getApplicationContext()).equals("Student")){
                fragment = new StuAttenActivity();
        	}else{
                fragment = new Attendance();
    		}

        } else if (itemId == R.id.alerts) {
            fragment = new InboxFragment();
        } else if (itemId == R.id.leave) {
            if(aController.getuserCategory(getApplicationContext()).equals("Student")){
                fragment = new StudentLeaveActivity();
        	}else{
                fragment = new LeaveActivity();
    		}
        } else if (itemId == R.id.contacts) {
            fragment = new ContactActivity();
        } else if (itemId == R.id.school_calendar) {
        	fragment = new SchoolRunningStatusActivity();
        } else if (itemId == R.id.communication) {
        	if(aController.getuserCategory(getApplicationContext()).equals("Student")){
                fragment = new StudentQuery();
        	}else{
                fragment = new FacultyQuery();
    		}
		} else if(itemId == R.id.atten){
            fragment = new AttendanceFragment();
        } else if (itemId == R.id.bday) {
            fragment = new BirthdayFragment();
        } else if(itemId == R.id.library){
            fragment = new LibraryLedger();
        } else if(itemId == R.id.mess){
            fragment = new MessMenu();
        } else if(itemId == R.id.fees){
        	fragment = new FeesActivity();
        } else if(itemId == R.id.openEventList){
            fragment = new eventList();
        } else if(itemId == R.id.wardInAction){
            fragment = new Wardlist();
        } else if (itemId == R.id.sibling) {
            fragment = new checkSibling();
        } else if (itemId == R.id.homework) {
            fragment = new Homeworks();
        } else if (itemId == R.id.behaviour) {
            fragment = new BehaviourFragment();
        } else if (itemId == R.id.privacypolicy) {
            // Opens the policy page in an external viewer and creates no fragment, so this item
            // ends in the logging branch below.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/privacy-policy.html"));
            startActivity(intent);
        }


        if (fragment != null) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);

            // replacing the container with fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            // replace removes whatever fragment was in frame_container, so only the most recent
            // selection is shown.
            fragmentManager.beginTransaction().replace(com.taltalio.R.id.frame_container, fragment).commit();

            if (fragment != null) {
                fragment.onResume();
            }
        } else {
            // error in creating fragment
            Log.e("HomeActivity", "Error in creating fragment");
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregistering fails when onCreate returned early without registering, so both calls
        // share a try block whose catch logs the error.
        super.onDestroy();
        try {
            GCMRegistrar.onDestroy(this);
            unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception e) {
            Log.e("UnRegisterReceiverError", e.getMessage());
        }
    }

    //-----------------Image----------------------------------
    /**
     * Downloads the student's photo in the background and shows it in the header.
     */
    AsyncTask<Void, Void, String> mImageTask;

    /**
     * Fetches the photo named by Controller from Config.PHOTO_URL, re-encodes it as JPEG at
     * quality 100 into a Base64 string in the background, and decodes it back into img on the main
     * thread.
     */
    private void getImage() {

        mImageTask = new AsyncTask<Void, Void, String>() {
            String resp = "";

            @Override
            protected String doInBackground(Void... params) {
                try {
                    HttpEntity entity;
                    DefaultHttpClient defaultClient = new DefaultHttpClient();
                    HttpClient httpClient = Controller.sslClient(defaultClient);
                    HttpGet httpget;
                    // URLEncoder performs form encoding, which turns spaces into "+", so each "+"
                    // is replaced with "%20" to give a valid path; e.g. "ram kumar.jpg" becomes
                    // "ram%20kumar.jpg".
                    httpget = new HttpGet(URI.create(Config.PHOTO_URL + URLEncoder.encode(aController.getcurrentphotoname(getApplicationContext()), "UTF-8").replace("+", "%20")));
                    HttpResponse response = httpClient.execute(httpget);
                    entity = response.getEntity();
                    Bitmap bm = BitmapFactory.decodeStream((new BufferedHttpEntity(entity)).getContent());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The Base64 string is the value passed to onPostExecute; any failure leaves
                    // resp as "", which onPostExecute treats as no photo.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] b = baos.toByteArray();
                    resp = Base64.encodeToString(b, Base64.DEFAULT);
                    httpget.abort();
                } catch (Exception e) {
                    Log.i("HomeActivity", e.toString());
                }
                return resp;
            }

            @Override
            protected void onPostExecute(final String result) {
                try {

                    mImageTask = null;
                    try {
                        // An empty result, or the literal text "null", shows the bundled pp
                        // drawable instead of a decoded bitmap.
                        if (result.equals("") || result.equals("null")) {

                            img.setImageResource(R.drawable.pp);
                        } else {

                            byte[] decodedString = Base64.decode(result, Base64.DEFAULT);
                            Bitmap bitmap1 = BitmapFactory.decodeByteArray(decodedString, 0,decodedString.length);
                            img.setImageBitmap(bitmap1);
                        }

                    } catch (Exception e) {
                        Log.i("TA", e.toString());
                    }

                } catch (Exception e) {
                    Log.i("HomeActivity", e.toString());
                }
            }
        };
        mImageTask.execute(null, null, null);
    }

    /**
     * Shows a non-cancelable progress dialog, posts StudentID and CompanyID to CurrentStuDetails
     * in the background, and on the main thread saves the returned fields, refreshes the header
     * and then reports the device through SaveAppDetails.
     */
    private void GetCurrentDetails() {
        try {
            progressDialog = new ProgressDialog(HomeActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            TaskDetails = new AsyncTask<Void, Void, String>() {

                String resp = "", showmsg = "Network error... ";

                @Override
                protected String doInBackground(Void... params) {
                    // The list is created with capacity 1 but grows to hold both parameters.
                    List<NameValuePair> wb_Perameter = new ArrayList<NameValuePair>(1);

                    wb_Perameter.add(new BasicNameValuePair("StudentID", aController.getuserID(getApplicationContext())));
                    wb_Perameter.add(new BasicNameValuePair("CompanyID", aController.getCompanyID(getApplicationContext())));

                    try {
                        System.out.println("WEB_Perameter = " + wb_Perameter);
                        // If the call throws, resp keeps its "" default, which onPostExecute
                        // treats as no data.
                        showmsg = aController.postServices(getApplicationContext(), Config.SERVER_URL + "/CurrentStuDetails", wb_Perameter);
                        resp = aController.parseRespXml(showmsg, "string");
                    } catch (Exception e) {
                        Log.i("TA", e.toString());
                    }
                    return resp;
                }

                @Override
                protected void onPostExecute(final String result) {
                    try {

                        TaskDetails = null;
                        System.out.println("WEB_Result = " + result);
                        // Two spaces, "false" and "" all mean no data; the dialog is dismissed in
                        // both branches so it cannot stay on screen.
                        if (result.equalsIgnoreCase("  ") || result.equalsIgnoreCase("false") || result.equalsIgnoreCase("")) {
                            if (progressDialog != null) progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Information not getting!!", Toast.LENGTH_SHORT).show();
                        } else {
                            if (progressDialog != null) progressDialog.dismiss();
                            // Needs at least 11 comma-separated values; e.g.
                            // "a,b,c,d,e,f,g,h,i,j,k" maps a to split[0] through k to split[10].
                            // Fewer values throw ArrayIndexOutOfBoundsException into the empty
                            // catch, so neither the header nor SaveAppDetails runs.
                            String[] split = result.split(",");
                            System.out.println("WEB_Array = " + split.toString());
                            //----------------SaveCurrentDetailsInSP------
                            aController.SaveCurrentDetailsInSP(getApplicationContext(), split[0], split[1], split[2], split[3], split[4], split[5], split[6], split[7], split[8], split[9], split[10]);
                            detail.setText("Class - "+aController.getcurrentclassname(getApplicationContext())+"-"+aController.getcurrentsectionname(getApplicationContext())+"  Scholar No.- "+aController.getscholarno(getApplicationContext()).toUpperCase(Locale.US));
                            // An empty photo name leaves img unchanged. Otherwise only spaces are
                            // escaped, as "%20", and Picasso falls back to pp if loading fails.
                            if(!aController.getcurrentphotoname(getApplicationContext()).equals("")){
                                String loc= Config.PHOTO_URL+aController.getcurrentphotoname(getApplicationContext());
                                String photo = loc.replaceAll(" ", "%20");
                                Picasso.with(getApplicationContext())
                                        .load(photo)
                                        .error(R.drawable.pp)
                                        .into(img);
                            }
                            // Runs only after a complete record is saved, so the StuId posted
                            // comes from the freshly stored data.
                            SaveAppDetails();
                        }
                    } catch (Exception e) {

                    }
                }
            };
            TaskDetails.execute(null, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Posts an empty parameter list to CheckAppVersion and shows the update dialog when the
     * server's version, parsed as a float, is greater than C_ver.
     */
    private void CheckForUpdate(){
        try {


            TaskUpdate = new AsyncTask<Void, Void, String>() {

                String resp = "", showmsg = "Network error... ";

                @Override
                protected String doInBackground(Void... params) {
                    List<NameValuePair> wb_Perameter = new ArrayList<NameValuePair>(0);
                    try {
                        System.out.println("WEB_Perameter = " + wb_Perameter);
                        showmsg = aController.postServices(getApplicationContext(), Config.SERVER_URL + "/CheckAppVersion", wb_Perameter);
                        resp = aController.parseRespXml(showmsg, "string");
                    } catch (Exception e) {
                        Log.i("TA", e.toString());
                    }
                    return resp;
                }

                @Override
                protected void onPostExecute(final String result) {
                    try {

                        TaskUpdate = null;
                        System.out.println("WEB_Result = " + result);
                        if (result.equalsIgnoreCase("  ") || result.equalsIgnoreCase("false") || result.equalsIgnoreCase("")) {
                        } else if (result.equalsIgnoreCase("")) {
                        } else {
                            OnlineVersion = result.trim();
                            // Float comparison treats "2.10" as 2.1, so an installed 2.9 is not
                            // offered 2.10; a non-numeric reply throws NumberFormatException,
                            // which is only logged.
                            if (C_ver < Float.valueOf(OnlineVersion)) {
                                showUpdateDialog();
                            }
                        }
                    } catch (Exception e) {
                        Log.i("TAG", e.toString());
                    }
                }
            };
            TaskUpdate.execute(null, null, null);
        } catch (Exception e) {
        }
    }

    // -----------------------------------private method------------------------------------------------------------------
    private void SaveAppDetails() {

        // Sends a form-encoded Volley POST built from getParams and reads "Msg" from the first
        // object of the JSON array in the reply; a JSON parse failure is printed, and a network
        // error is shown as a toast.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL_SaveDetails, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Response: " + response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonobj = jsonArray.getJSONObject(0);
                    String stat =jsonobj.getString("Msg");

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", "Login Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting key,value pair to server
                Map<String, String> params = new HashMap<String, String>();

                // The values come from fields set in onCreate and from Controller's saved user ID;
                // FCMID may be null when no token was available.
                params.put("StuId", aController.getuserID(getApplicationContext()));
                params.put("Gcm_regId", FCMID);
                params.put("OS_Version", UserMobVersion);
                params.put("AppVersion", currentVersion);
                params.put("AppType", "0");
                return params;
            }
        };
        // Adding StringRequest to Request Queue
        AppJsonClass.getInstance(getApplicationContext()).addToRequestQueue(strReq, "SaveDetails");
    }

    /**
     * Builds a non-cancelable dialog so the user must choose Update, which opens the market
     * listing for com.taltalio, or Later; the shown dialog is kept in the dialog field.
     */
    private void showUpdateDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.updatelogo)
                .setTitle("Update Available?")
                .setMessage("A New Update is Available for Maple Grove School App")
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("market://details?id=com.taltalio"));
                        startActivity(i);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }

                });

        dialog = builder.show();
    }
}

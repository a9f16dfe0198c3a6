/*
 * Lets a signed-in student switch the app to a sibling's account through a chain of server calls.
 * On creation the fragment asks /isSiblingExist; any result other than "NOT" shows the spinner and
 * starts getsiblingID, which fills the parallel sibid and sibname lists from /getSiblingByID and
 * binds them to the spinner. Choosing an entry past the first calls switchStudent, which posts the
 * Firebase token and the chosen id to /switchStudent and keeps the returned profile fields.
 * startregistering then registers that profile through controller, stores it in shared preferences
 * and DataHelper, and reopens HomeActivity.
 */
package com.taltalio.sibling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.taltalio.Config;
import com.taltalio.Controller;
import com.taltalio.HomeActivity;
import com.taltalio.R;
import com.taltalio.worker.DataHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class checkSibling extends Fragment {

    public Controller controller;
    String siblingID,siblingName;
    AsyncTask<Void, Void, String> checkSiblingAsync;
    TextView selectss;
    AsyncTask<Void, Void, String> getsiblingID,switchStudent;
    String mobile,parent,studentName,mail,code;
    /**
     * Parallel lists: the id at index i belongs to the name at index i, because both are appended
     * in the same loop step in getsiblingID. They are never cleared, so a second load appends
     * after the first.
     */
    ArrayList<String> sibname = new ArrayList<String>();
    ArrayList<String> sibid = new ArrayList<String>();
    String getsibname,getsibid;
    Spinner spinnersibling;
    String FcmId;
    AsyncTask<Void, Void, String> mRegisterTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stays null if inflating throws, because the catch only logs, so the method can return
        // null.
        View rootView = null;
        try {
            rootView = inflater.inflate(R.layout.checksibling, container, false);
            spinnersibling = (Spinner)rootView.findViewById(R.id.siblingview);
            spinnersibling.setVisibility(View.GONE);
            selectss = (TextView)rootView.findViewById(R.id.selectss);
            selectss.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.i("NDPS--SchoolStatus", e.toString());
        }
        // activity_context is set in onAttach, which the fragment lifecycle runs before
        // onCreateView, so it is available here.
        controller = (Controller) activity_context
                .getApplicationContext();
        checkSibling();

        return rootView;
    }

    /**
     * Starts the first request; the spinner and its label stay hidden unless the server reports
     * siblings.
     */
    public void checkSibling() {
        checkSiblingAsync = new AsyncTask<Void, Void, String>() {

            String resp = "", showmsg = "Network error... ";

            @Override
            protected String doInBackground(Void... arg0) {
                List<NameValuePair> params = new ArrayList<NameValuePair>(1);
                params.add(new BasicNameValuePair("studentId",controller.getuserID(activity_context)));


                try {
                    showmsg = controller.postServices(activity_context,
                            Config.SERVER_URL + "/isSiblingExist", params);
                } catch (Exception e) {
                    Log.i("TA", e.toString());
                }
                // The returned resp is always "" here; onPostExecute reads the showmsg field
                // instead, which keeps "Network error... " if the post threw.
                return resp;


            }


            @Override
            protected void onPostExecute(String result) {
                String res = controller.parseRespXml(showmsg, "result");
                // Only the exact text "NOT" ends the flow; any other result goes on to load the
                // list.
                if(res.equals("NOT"))
                {
                    Toast.makeText(activity_context,"No Sibling Found", Toast.LENGTH_LONG).show();
                }
                else {
                    spinnersibling.setVisibility(View.VISIBLE);
                    selectss.setVisibility(View.VISIBLE);
                    getsiblingID();
                }
            }

        };
        checkSiblingAsync.execute(null, null, null);
    }

    Activity activity_context;

    /**
     * Keeps the host Activity for the background tasks and Toasts; a context that is not an
     * Activity leaves activity_context unchanged.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity_context = (Activity) context;
        }
    }

    public void getsiblingID() {
        getsiblingID = new AsyncTask<Void, Void, String>() {

            String resp = "", showmsg = "Network error... ";

            @Override
            protected String doInBackground(Void... arg0) {
                List<NameValuePair> params = new ArrayList<NameValuePair>(0);
                params.add(new BasicNameValuePair("StudentID",controller.getuserID(activity_context)));
                params.add(new BasicNameValuePair("CompanyId",controller.getCompanyID(activity_context)));

                try {
                    showmsg = controller.postServices(activity_context,
                            Config.SERVER_URL + "/getSiblingByID", params);
                    // Only the parsed result value is returned; on an exception resp stays "", and
                    // the loop below then adds nothing.
                    resp = controller.parseRespXml(showmsg, "result");


                } catch (Exception e) {
                    Log.i("TA", e.toString());
                }
                return resp;


            }


            @Override
            protected void onPostExecute(String result) {
                // Response is a ";"-separated list of "id#name" entries
                String st[] = result.split(";");
                // Example: "12#Ann;15#Bob" gives sibid [12, 15] and sibname [Ann, Bob], while a
                // part such as "7" with no "#" is skipped.
                for (int i=0; i<st.length;i++)
                {
                    String st1[] = st[i].split("#");
                    if (st1.length < 2) {
                        continue; // no "id#name" entry, e.g. a failed request
                    }
                    sibid.add(st1[0]);
                    sibname.add(st1[1]);

                }
                // The spinner shows sibname, so a spinner position is also the index into sibid.
                ArrayAdapter<String> siblingAdapter = new ArrayAdapter<String>(
                        activity_context, android.R.layout.simple_spinner_item,
                        sibname);
                siblingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnersibling.setAdapter(siblingAdapter);
                spinnersibling.setOnItemSelectedListener(new LeaveOnItemSelectedListener());
            }

        };
        getsiblingID.execute(null, null, null);
    }

    public class LeaveOnItemSelectedListener  implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
                                   long arg3) {
            try {
                // Position 0 never starts a switch and only shows a prompt; later positions select
                // a sibling.
                if(pos == 0)
                {
                    Toast.makeText(getActivity(),"Select Name", Toast.LENGTH_LONG).show();
                }
                else {
                    // Kept in a field because the switchStudent task reads getsibid from its
                    // background thread.
                    getsibid = sibid.get(pos);
                    switchStudent();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }

    public void switchStudent() {

        // Read on the calling thread before the task starts; the same token is sent as regID and
        // later handed to startregistering.
        FcmId = FirebaseInstanceId.getInstance().getToken();
        switchStudent = new AsyncTask<Void, Void, String>() {

            String resp = "", showmsg = "Network error... ";

            @Override
            protected String doInBackground(Void... arg0) {
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                params.add(new BasicNameValuePair("regID", FcmId));
                params.add(new BasicNameValuePair("studentID", getsibid));

                try {
                    showmsg  = controller.postServices(activity_context,
                            Config.SERVER_URL + "/switchStudent", params);
                } catch (Exception e) {
                    Log.i("TA", e.toString());
                }
                return resp;


            }

            @Override
            protected void onPostExecute(String result) {
                String res = controller.parseRespXml(showmsg, "result");
                // "FALSE" ends the flow with a message; any other result is treated as a
                // comma-separated profile.
                if (res.equals("FALSE")) {
                    Toast.makeText(activity_context,
                            "Sorry Data Not Available...", Toast.LENGTH_LONG).show();
                } else {
                    // Field 0 is not used; fields 1 to 5 are name, mobile, code, mail and parent,
                    // so at least six fields are needed. For "x,Ann,98,C7,NA,Raj" mail becomes ""
                    // and parent becomes "Raj".
                    String st[] = res.split(",");
                    studentName = st[1];
                    mobile = st[2];
                    code = st[3];
                    mail = st[4];
                    // matches takes a regular expression, but "NA" has no special characters, so
                    // only the exact text NA is cleared.
                    if (mail.matches("NA")) {
                        mail = "";
                    }
                    parent = st[5];


                    startregistering(FcmId);

                }
            }
        };
        switchStudent.execute(null, null, null);
    }


    /**
     * Registers the profile that switchStudent stored in fields, so it must run only after that
     * task's onPostExecute has set them.
     */
    private void startregistering(final String regid) {
        // Captured on the main thread before the task runs, since doInBackground passes this
        // context to controller.register.
        final Context context = getActivity();
        mRegisterTask = new AsyncTask<Void, Void, String>() {
            String showmsg = "Network error...";
            @Override
            protected String doInBackground(Void... params) {
                showmsg = controller.register(context, studentName, mail, mobile, regid, code, "Student",
                        parent);
                return showmsg;
            }


            @Override
            protected void onPostExecute(String result) {
                try {
                    mRegisterTask = null;
                    // Only a reply containing "Registered" is acted on; a "Relationship" reply or
                    // any other reply changes nothing.
                    if (result.contains("Registered")) {
                        if (controller == null)
                            controller = (Controller) activity_context
                                    .getApplicationContext();

                        // st[1] through st[9] are passed on as they stand, so at least ten fields
                        // are needed; a shorter reply throws into the catch below, which only
                        // logs.
                        String st[] = result.split(",");
                        DataHelper dh = new DataHelper(getActivity());
                        // st[10] is used when the reply has 11 or more fields, and st[12] only
                        // with 13 or more. With exactly 12 fields, st[11] is ignored and "" is
                        // stored in place of st[12].
                        String mothername = st.length > 10 ? st[10] : "";
                        if(st.length>12)
                        {
                             controller.saveBooleanInSP(context, true, true, st[1], studentName, mail, mobile, code, "Student",
                                     code, st[2], st[3], st[4], st[5], st[6], st[7], st[8], st[9], mothername,st[12]);
                            dh.adduser(st[1], studentName, mail, mobile,
                                    "Student", code, st[9],mothername,st[12]);
                        }
                        else {
                             controller.saveBooleanInSP(context, true, true, st[1], studentName, mail, mobile, code, "Student",
                                     code, st[2], st[3], st[4], st[5], st[6], st[7], st[8], st[9], mothername,"");
                            dh.adduser(st[1], studentName, mail, mobile,
                                    "Student", code, st[9],mothername,"");
                        }

                        Toast.makeText(getActivity(),"Switch Successfully...", Toast.LENGTH_LONG).show();

                        controller.setEmailid(mail);
                        Intent i = new Intent(context, HomeActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                        // HomeActivity, which then receives the "position" extra of "13".
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("position", "13");
                        startActivity(i);

                    } else if (result.contains("Relationship")) {
                    }

                } catch (Exception e) {
                    Log.i("TA", e.toString());
                }

            }

        };
        mRegisterTask.execute(null, null, null);
    }

}

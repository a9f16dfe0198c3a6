/*
 * Lets a student write a query and send it to a faculty member for a subject. onCreate shows a
 * timestamp, wires up the send button, and starts getSubjectList, which fetches an employee list
 * and fills empid, subj and subjid from it; the subject spinner stays hidden. The send handler
 * needs non-empty query text and a non-empty subjid before it posts eight parameters, including
 * the Firebase token, through sendQueryToserver. When the response arrives, the task records a
 * successful query locally, dismisses the progress dialog and returns to HomeActivity whatever the
 * outcome.
 */
package com.taltalio.Query;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.taltalio.Config;
import com.taltalio.Controller;
import com.taltalio.HomeActivity;
import com.taltalio.R;
import com.taltalio.worker.DataHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StudentNewQuery extends AppCompatActivity {

	EditText query;
	Button send;
	TextView date;
	public static ProgressDialog pd;
    private Drawable error_indicator;
    public static ProgressDialog sendmsg;
    /**
     * These stay empty until getSubjectList or a spinner selection fills them, and an empty subjid
     * blocks sending.
     */
    private String empid ="",subjid ="",subj ="";
    Spinner subject;
    AsyncTask<Void, Void, String> mFacultyListTask;
    AsyncTask<Void, Void, String> mSendQuery;
    Controller controller = null;
    /**
     * Parallel lists: the same index gives an employee id, a subject id and a subject name.
     */
    List<String> flistid = new ArrayList<>();
    List<String> subjlistid = new ArrayList<>();
    List<String> subjlist = new ArrayList<>();
    private static String tag = "StudentNewQuery";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studentnewquery);
        controller = (Controller) getApplicationContext();

        // This icon is shown on the query field when the user tries to send empty text.
        error_indicator = getResources().getDrawable(R.drawable.greenerror_icon);
	        subject = (Spinner) findViewById(R.id.subject);
	        // The spinner stays hidden, so the selection normally comes from getSubjectList.
	        subject.setVisibility(View.GONE);

        send = (Button) findViewById(R.id.send);

        date = (TextView) findViewById(R.id.date);

        // Formats the current instant in GMT+05:30, then reparses that string with Date.parse and
        // reformats it as "MMM dd,yyyy  hh:mm a" for display. The displayed text is what gets
        // posted as Query_Dt.
        final Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyy HH:mm:ss ", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
        String formattedDate = df.format(c.getTime());

        SimpleDateFormat dateFormat2 = new SimpleDateFormat("MMM dd,yyyy  hh:mm a", Locale.US);

        long timeInMilliseconds = Date.parse(formattedDate);
        String displayDate = dateFormat2.format(timeInMilliseconds);

        System.out.println(formattedDate);

            date.setText(displayDate);

        query = (EditText)findViewById(R.id.query);

        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The token is fetched on every click and posted as GcmID. FirebaseInstanceId can
                // return null here if no token has been generated yet.
                String token = FirebaseInstanceId.getInstance().getToken();

                // Checks run in order: empty text sets a field error, then a missing subjid shows
                // a toast, and only then is the query sent. The text is not trimmed, so a
                // spaces-only query passes the first check.
                if(query.getText().toString().equals(""))
                {
                    query.setError(getResources().getString(R.string.empty), error_indicator);
                    query.setFocusable(true);
                    query.requestFocus();
                }
                else
                    
                    if(subjid.equals(""))
                    {
                          Toast.makeText(getApplicationContext(), "Select Subject", Toast.LENGTH_SHORT).show();
                    }
                else{

                    sendmsg = new ProgressDialog(StudentNewQuery.this);
                    sendmsg.setTitle("Sending Query..");
                    sendmsg.setMessage("Please wait.");
                    sendmsg.setCancelable(false);
                    sendmsg.setIndeterminate(true);
                    sendmsg.show();

                    // This local variable shadows the field but refers to the same application
                    // object.
                    Controller controller = (Controller)getApplicationContext();

                    List<NameValuePair> postParameters = new ArrayList<>(7);
                    postParameters.add(new BasicNameValuePair("EmpID", empid));
                    postParameters.add(new BasicNameValuePair("StudentID",controller.getuserID(getApplicationContext())));
                    postParameters.add(new BasicNameValuePair("Query", query.getText().toString()));
                    // The date is the one shown when the screen opened, not the moment of sending.
                    postParameters.add(new BasicNameValuePair("Query_Dt", date.getText().toString()));
                    postParameters.add(new BasicNameValuePair("Subject", subj));
                    postParameters.add(new BasicNameValuePair("SubjectID", subjid));
                    postParameters.add(new BasicNameValuePair("GcmID", token));
                    postParameters.add(new BasicNameValuePair("CompanyID", controller.getCompanyID(getApplicationContext())));

                    sendQueryToserver(Config.SERVER_URL + "/Querytofaculty_TA", postParameters);


                }
            }
        });
            // The dialog is shown before the task starts, and getSubjectList's onPostExecute
            // dismisses it on every path.
            pd = new ProgressDialog(StudentNewQuery.this);
            pd.setTitle("Getting Subject List From Server...");
            pd.setMessage("Please wait.");
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
            getSubjectList();
        } catch (Exception e) {
            Log.i(tag,e.toString());
        }
    }


    private void sendQueryToserver(final String url, final List<NameValuePair> postParameters) {
        mSendQuery = new AsyncTask<Void, Void, String>() {
            String showmsg = "Network error... ";
            String Resp = "";

            @Override
            protected String doInBackground(Void... params) {
                try {

                    showmsg = controller.postServices(getApplicationContext(), url, postParameters);

                    Resp = controller.parseSendMsgXml(showmsg);
                } catch (Exception e) {
                    Log.i("TA", e.toString());
                }
                return Resp;
            }

            @Override
            protected void onPostExecute(final String success) {
                mSendQuery = null;
                if (success.contains("SendSuccessfully")) {
                    Toast.makeText(getApplicationContext(), "Sent Successfully", Toast.LENGTH_LONG).show();
                    // The success response is split on spaces, and the token at index 1 is stored
                    // as the query id; for example, "SendSuccessfully 57" yields "57".
                    String[] arrqfid = success.split(" ");
                    DataHelper db = new DataHelper(getApplicationContext());
                    // Arguments passed, in order: employee id, blank, subject name, displayed
                    // date, query text, student id, query id, two blanks, subject id, student
                    // name, and the class-sem name joined to the section name with a space.
                    db.addNewQuery(empid,"",subj,date.getText().toString(),query.getText().toString(),controller.getuserID(getApplicationContext()),
                            arrqfid[1],"","",subjid,controller.getusername(getApplicationContext()),controller.getClassSemName(getApplicationContext())+" "+controller.getSectionName(getApplicationContext()));
                    
                } else {
                    Toast.makeText(getApplicationContext(), "Network Error!!!", Toast.LENGTH_LONG).show();

                }
                if (sendmsg != null) {
                    sendmsg.dismiss();
                }
                // This runs after success and failure alike: it returns to HomeActivity with
                // position "2" and finishes this screen, so a failed query is not kept for another
                // try.
                Intent i = new Intent(StudentNewQuery.this, HomeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("position", "2");
                startActivity(i);
                finish();

            }
        };
        mSendQuery.execute(null, null, null);
    }

    private void getSubjectList() {
        mFacultyListTask = new AsyncTask<Void, Void, String>() {
            String showmsg = "Network error... ";
            String Resp = "";

            @Override
            protected String doInBackground(Void... params) {
                // The server is sent the company id together with the current class and section
                // ids.
                List<NameValuePair> postParameters = new ArrayList<>(3);
                postParameters.add(new BasicNameValuePair("CompanyID",controller.getCompanyID(getApplicationContext())));
                postParameters.add(new BasicNameValuePair("ClassId",controller.getcurrentclassid(getApplicationContext())));
                postParameters.add(new BasicNameValuePair("SectionID",controller.getcurrentsectionid(getApplicationContext())));

                try {
                    showmsg = (controller.postServices(getApplicationContext(), Config.SERVER_URL + "/Get_EmployeeList_TA", postParameters));
                    Resp = controller.parseRespXml(showmsg,"Employee");
                } catch (Exception e) {
                    Log.i("TA", e.toString());
                }
                return Resp;
            }

            @Override
            protected void onPostExecute(final String success) {
                try {
                    mFacultyListTask = null;
                    // An empty result splits into one empty entry, so fields[1] throws. The catch
                    // below then dismisses the dialog and leaves empid, subj and subjid unchanged.
                    if (!success.equalsIgnoreCase("Network error... ")) {
                        // Entries are "empid#subject#subjectid" separated by ';'; the last one is kept
                        String arr[] = success.trim().split(";");
                        for (int i = 0; i < arr.length; i++) {
                            String fields[] = arr[i].split("#");

                            // For example, "E1#Math#S1;E2#Physics#S2" leaves empid E2, subj
                            // Physics and subjid S2.
                            empid = fields[0];
                            subj = fields[1];
                            subjid = fields[2];

                        }

	                    ArrayAdapter<String> subjectAdapter = new ArrayAdapter<>(
			                    StudentNewQuery.this, android.R.layout.simple_spinner_item, subjlist);
	                    subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	                    subject.setAdapter(subjectAdapter);
	                    // A spinner selection, if one happens, overrides the three fields through
	                    // the parallel lists.
	                    subject.setOnItemSelectedListener(new FacultyNameOnItemSelectedListener());

                        if (pd != null) {
                            pd.dismiss();
                        }
                    } else {
                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                } catch (Exception e) {
                    Log.i("StudentNewQuery", e.toString());
                    if (pd != null) {
                        pd.dismiss();
                    }

                }

            }
        };
        mFacultyListTask.execute(null, null, null);
    }


	public class FacultyNameOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			try {
				// The selected label is mapped back to its index in subjlist, and the same index
				// is read from flistid and subjlistid. A label that is not found gives -1, so get
				// throws, which is logged, and the fields keep their values.
				final int i = subjlist.indexOf(parent.getItemAtPosition(pos).toString());

				empid = flistid.get(i);
				subjid = subjlistid.get(i);
				subj = subjlist.get(i);

			} catch (Exception e) {
				Log.i(tag,e.toString());
			}
		}

		/**
		 * When nothing is selected, the earlier empid, subj and subjid stay in place.
		 */
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.faculty_query, menu);
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// CLEAR_TOP also removes this activity when HomeActivity is lower in the same task, so
			// the query text being written is dropped.
			Intent i = new Intent(StudentNewQuery.this, HomeActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("position", "2");
			startActivity(i);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}

/*
 * Shows a single student query and any reply as a chat-style list, and lets the faculty user post
 * a reply when none exists yet. onCreate takes the row id from the "id" extra, loads that row from
 * DataHelper into static fields, and seeds the message list with the query and any stored reply.
 * sendMessage builds the POST parameters, and sendReplyToserver posts them on an AsyncTask. On a
 * success response the reply is written to the local row and appended to the list, and the input
 * controls are hidden. Because the fields are static, they are shared across instances and keep
 * earlier values when no row is found.
 */
package com.taltalio.Query;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltalio.Config;
import com.taltalio.Controller;
import com.taltalio.HomeActivity;
import com.taltalio.R;
import com.taltalio.worker.AwesomeAdapter;
import com.taltalio.worker.DataHelper;
import com.taltalio.worker.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FacultyQueryDetails extends AppCompatActivity {
	static Random rand = new Random();
	/**
	 * Being static, this holds the last id opened, and onCreate only overwrites it when extras are
	 * present.
	 */
	static long id =0;
	AsyncTask<Void, Void, String> mSendReply;
	Controller controller;
	ListView lv;
	AwesomeAdapter adapter;
	DataHelper db;
	ArrayList<Message> messages;
	static String qfid,subjectid,query,reply,subjectname,stuid,stunm,classsec;
	EditText text;
	Button send;
	static ProgressDialog sendmsg;
	TextView stuname;
	static String tag = "NDPS --FacultyQueryDetails";
String localTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.fragment_faculty_query_details);

			Bundle extras = getIntent().getExtras();

			if (extras != null) {

				// getLong gives 0 when the key is absent.
				id = extras.getLong("id");
			}

			db = new DataHelper(this);
			controller = (Controller) getApplicationContext();

			lv = (ListView) findViewById(R.id.list);
			Cursor querydetails = db.getQueryDetails(id);


			// Columns are read by fixed position: 3 student id, 4 subject name, 6 query, 7 QFID, 8
			// reply, 10 subject id, 11 student name, 12 class/section. With no matching row, these
			// static fields keep their previous values.
			if (querydetails.getCount() != 0) {
				querydetails.moveToFirst();
				stuid = querydetails.getString(3);
				qfid = querydetails.getString(7);
				query = querydetails.getString(6);
				reply = querydetails.getString(8);
				subjectname = querydetails.getString(4);
				subjectid = querydetails.getString(10);
				stunm = querydetails.getString(11);
				classsec = querydetails.getString(12);

			}
			querydetails.close();

			text = (EditText) findViewById(R.id.text);
			send = (Button) findViewById(R.id.send);
			stuname = (TextView) findViewById(R.id.stuname);
			stuname.setText(stunm + "\n" + classsec);

			// A non-empty stored reply means the query has been answered, so the input row is
			// hidden and the reply is listed under the query.
			if (!reply.equals("")) {
				text.setVisibility(View.INVISIBLE);
				send.setVisibility(View.INVISIBLE);
			}
			messages = new ArrayList<>();
			// The flag is false for the student's query and true for a reply, the same value
			// addNewMessage receives after a successful send.
			messages.add(new Message(query, false));
			if (!reply.equals(""))
				messages.add(new Message(reply, true));

			adapter = new AwesomeAdapter(this, messages);

			lv.setAdapter(adapter);
		} catch (Exception e) {
			Log.i(tag,e.toString());
		}
	}

	public void sendMessage(View view) {
		// Text is trimmed first, so input made only of whitespace does nothing.
		String messageText = text.getText().toString().trim();
		if (messageText.length() > 0) {
			sendmsg = new ProgressDialog(FacultyQueryDetails.this);
			sendmsg.setTitle("Sending Reply..");
			sendmsg.setMessage("Please wait.");
			sendmsg.setCancelable(false);
			sendmsg.setIndeterminate(true);
			sendmsg.show();


			// Takes the current instant and formats it in GMT+05:30 with pattern "dd-MMM-yyy
			// HH:mm:ss " (including the trailing space); for example, 10:00:00 GMT becomes
			// 15:30:00. The result is kept in a field so that onPostExecute stores exactly the
			// timestamp that was sent.
			final Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyy HH:mm:ss ", Locale.US);
			df.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
			localTime = df.format(c.getTime());


			Map<String, String> map = new HashMap<>();
			map.put("EmpID", controller.getuserID(getApplicationContext()));
			map.put("StudentID", stuid);
			map.put("QFID", qfid);
			map.put("Reply", messageText);
			map.put("Reply_Dt", localTime);
			map.put("Subject", subjectname);
			map.put("SubjectID", subjectid);
			map.put("CompanyID", controller.getCompanyID(getApplicationContext()));

			// The eight pairs posted to ReplyToStudent, in the order the server receives them.
			List<NameValuePair> postParameters = new ArrayList<>(8);
			postParameters.add(new BasicNameValuePair("EmpID", controller.getuserID(getApplicationContext())));
			postParameters.add(new BasicNameValuePair("StudentID", stuid));
			postParameters.add(new BasicNameValuePair("QFID", qfid));
			postParameters.add(new BasicNameValuePair("Reply", messageText));
			postParameters.add(new BasicNameValuePair("Reply_Dt", localTime));
			postParameters.add(new BasicNameValuePair("Subject", subjectname));
			postParameters.add(new BasicNameValuePair("SubjectID", subjectid));
			postParameters.add(new BasicNameValuePair("CompanyID", controller.getCompanyID(getApplicationContext())));

			sendReplyToserver(Config.SERVER_URL + "/ReplyToStudent",postParameters, messageText);
		}
	}

	private void sendReplyToserver(final String url, final List<NameValuePair> postParameters, final String msg) {
		mSendReply = new AsyncTask<Void, Void, String>() {
			// If the post or the parsing throws, Resp stays "", which lacks the success marker, so
			// onPostExecute shows the error toast.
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
				try {
					mSendReply = null;
					// Any parsed response that contains "SendSuccessfully" counts as success.
					if (success.contains("SendSuccessfully")) {
						Toast.makeText(getApplicationContext(), "Send Successfully", Toast.LENGTH_LONG).show();

						// Writes the reply text and sent timestamp to the local row for the static
						// id, so reopening the screen shows the query as answered.
						db.updateQuery(msg,id,localTime);
						addNewMessage(new Message(msg,true));

						text.setText("");
						text.setVisibility(View.INVISIBLE);
						send.setVisibility(View.INVISIBLE);

					} else {
						Toast.makeText(getApplicationContext(), "Network Error!!!", Toast.LENGTH_LONG).show();
					}
					// The dialog is dismissed after both the success and the error branch.
					if (sendmsg != null) {
						sendmsg.dismiss();
					}

				} catch (Exception e) {
					Log.i(tag,e.toString());
				}
			}
		};

		mSendReply.execute(null, null, null);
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
				// CLEAR_TOP returns to an existing HomeActivity in the task, removing this
				// activity above it, and the "position" extra is set to "2".
				Intent i = new Intent(this, HomeActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("position", "2");
				startActivity(i);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	void addNewMessage(Message m) {
		try {
			messages.add(m);
			adapter.notifyDataSetChanged();
			// Scrolls to the reply just appended at the end of the list.
			lv.setSelection(messages.size() - 1);
		} catch (Exception e) {
			Log.i(tag,e.toString());
		}
	}
}

/*
 * Lets the user pick a date, then fetches that day's attendance for the current class, section,
 * session and company and draws it as a table with present and absent totals. The show button
 * copies the field's text into date, which the background task reads when it posts the request,
 * and keeps only the Attendance value of the reply. onPostExecute runs on the main thread,
 * rebuilds the student list and table from scratch, and dismisses the progress dialog whether or
 * not parsing succeeded.
 */
package com.taltalio.attendance;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.taltalio.Config;
import com.taltalio.Controller;
import com.taltalio.R;
import com.taltalio.worker.AttendanceDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The faculty's view of a day's attendance of the class they teach.
 */
public class Attendance extends Fragment {

	/**
	 * Keyboard input is off; the initial value and the picker set its text.
	 */
	private EditText dateEtxt;
	private DatePickerDialog datePickerDialog;
	private SimpleDateFormat dateFormatter;
	Controller controller;
	ProgressDialog progressDialog;
	String date;
	TableLayout tl;
	Button show;
	TextView present, absent;
	ArrayList<AttendanceDetails> students = new ArrayList<AttendanceDetails>();
	AsyncTask<Void, Void, String> mAttenTask = null;
	private static String tag = "TA-Attendance";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.activity_attendance, container, false);
			// Day, short English month name and four-digit year, separated by hyphens; this text
			// is posted to the server unchanged.
			dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
			controller = (Controller) getActivity().getApplicationContext();

			dateEtxt = (EditText) view.findViewById(R.id.date);
			// TYPE_NULL keeps the keyboard away, so tapping the field just opens the picker.
			dateEtxt.setInputType(InputType.TYPE_NULL);
			// Starts on today's date, so show works without picking anything.
			dateEtxt.setText(dateFormatter.format(new Date()));
			tl = (TableLayout) view.findViewById(R.id.tbl);
			show = (Button) view.findViewById(R.id.btnShow);
			present = (TextView) view.findViewById(R.id.present);
			absent = (TextView) view.findViewById(R.id.absent);

			Calendar today = Calendar.getInstance();
			datePickerDialog = new DatePickerDialog(getActivity(), new OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar newDate = Calendar.getInstance();
					// Calendar months are zero-based, like the picker's monthOfYear, so the value
					// passes straight through.
					newDate.set(year, monthOfYear, dayOfMonth);
					dateEtxt.setText(dateFormatter.format(newDate.getTime()));
				}
			}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
			dateEtxt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					datePickerDialog.show();
				}
			});

			show.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A blank date stops here with an error; no dialog or request is started.
					if (dateEtxt.getText().toString().equals("")) {
						dateEtxt.setError(getResources().getString(R.string.empty));
						dateEtxt.setFocusable(true);
						dateEtxt.requestFocus();
					} else {
						// Copied before the task starts, because doInBackground reads date off the
						// main thread.
						date = dateEtxt.getText().toString();
						progressDialog = new ProgressDialog(getActivity());
						progressDialog.setTitle("Loading");
						progressDialog.setMessage("Please wait...");
						progressDialog.setCancelable(false);
						progressDialog.setIndeterminate(true);
						progressDialog.show();
						getAttendancefromserver();
					}
				}
			});
		} catch (Exception e) {
			Log.i(tag, e.toString());
		}
		return view;
	}

	private void getAttendancefromserver() {
		mAttenTask = new AsyncTask<Void, Void, String>() {
			// Stays empty if the request or the parse throws, and onPostExecute treats empty as no
			// records.
			String resp = "";

			@Override
			protected String doInBackground(Void... params) {
				try {
					// Initial capacity 5 matches the five posted parameters.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
					nameValuePairs.add(new BasicNameValuePair("ClassId", controller.getcurrentclassid(getActivity())));
					nameValuePairs.add(new BasicNameValuePair("SectionId", controller.getcurrentsectionid(getActivity())));
					nameValuePairs.add(new BasicNameValuePair("SessionId", controller.getcurrentsession(getActivity())));
					nameValuePairs.add(new BasicNameValuePair("CompanyID", controller.getcurrentcompanyid(getActivity())));
					nameValuePairs.add(new BasicNameValuePair("Date", date));
					// Blocks until the server replies; doInBackground runs on a worker thread, so
					// the screen stays responsive meanwhile.
					String showmsg = controller.postServices(getActivity(),
							Config.ATT_SERVER_URL + "isuserexist.asmx/Get_ClassAtten", nameValuePairs);
					// Only this extracted string reaches onPostExecute.
					resp = controller.parseRespXml(showmsg, "Attendance");
				} catch (Exception e) {
					Log.i(tag, e.toString());
				}
				return resp;
			}

			@Override
			protected void onPostExecute(final String resp) {
				try {
					// The finished task is dropped; each show tap creates a new one.
					mAttenTask = null;
					// Cleared on every result, so a second show replaces the first table instead
					// of appending to it.
					students.clear();
					tl.removeAllViews();
					int presentCount = 0, absentCount = 0;
					// An empty reply (which includes a failed request), "false" or the no-record
					// text all mean no data. The table stays empty and both totals show 0.
					if (resp.equals("") || resp.equals("false") || resp.equalsIgnoreCase("No Record Found")) {
						Toast.makeText(getActivity(), "No Records..", Toast.LENGTH_LONG).show();
					} else {
						// Records are separated by ';': studentId#enrolmentNo#name#P-or-A#attendanceId#detailId
						for (String record : resp.split(";")) {
							// For example, "12#E01#Ann#P#7#9;13#E02#Ben#A#7#10" gives two
							// students, one present and one absent. A record with fewer than six
							// fields throws here. The catch then leaves the cleared table empty
							// and the totals keeping their previous text.
							String[] parm = record.split("#");
							AttendanceDetails student = new AttendanceDetails();
							student.setStudentID(parm[0]);
							student.setEnrolmentNo(parm[1]);
							student.setStudentName(parm[2]);
							student.setAttendance(parm[3]);
							student.setDailyAttandanceID(parm[4]);
							student.setDailyAttandanceDetailID(parm[5]);
							students.add(student);
							// Only an exact "P" or "A" counts; any other status is listed but adds
							// to neither total.
							if (parm[3].equals("P")) {
								presentCount++;
							} else if (parm[3].equals("A")) {
								absentCount++;
							}
						}
						// The header row goes first, then one row per student in the server's
						// order.
						tl.addView(row(true, "Enrolment No", "Name", "Status"));
						for (AttendanceDetails student : students) {
							tl.addView(row(false, student.getEnrolmentNo(), student.getStudentName(),
									student.getAttendance()));
						}
					}
					// Set even when there are no records, so the totals reset to 0.
					present.setText(" " + presentCount);
					absent.setText(" " + absentCount);
				} catch (Exception e) {
					Log.i(tag, e.toString());
				}
				// Outside the try, so the dialog closes even when parsing fails.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		};
		// The three nulls fill the Void varargs, which doInBackground ignores.
		mAttenTask.execute(null, null, null);
	}

	/**
	 * head picks the style: the header gets bold, larger dark-blue text and no row border, while
	 * data rows get the row_border background and 15sp text.
	 */
	private TableRow row(boolean head, String... cells) {
		TableRow tr = new TableRow(getActivity());
		if (!head) {
			tr.setBackgroundResource(R.drawable.row_border);
		}
		for (String cell : cells) {
			TextView tv = new TextView(getActivity());
			tv.setText(cell);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(head ? 18 : 15);
			tv.setPadding(0, 10, 0, 10);
			if (head) {
				tv.setTypeface(null, Typeface.BOLD);
				tv.setTextColor(getResources().getColor(R.color.darkblue));
			}
			tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
			// Zero width with weight 1 makes every cell share the row width equally, whatever the
			// text length.
			tr.addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		return tr;
	}
}

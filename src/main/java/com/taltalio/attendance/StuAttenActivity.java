/*
 * Shows a student's attendance between two dates chosen with date pickers, with the from-date
 * starting seven days back and the to-date starting at today. Tapping Show checks that both fields
 * are filled and shows a blocking progress dialog. It then runs an AsyncTask that posts the
 * student, company and date range to the server and reads back a delimited string. On the main
 * thread the reply is split into the parallel lists adate and astatus, the "P" and "A" entries are
 * counted into the two summary labels, and the table is rebuilt with a header and one row per
 * record.
 */
package com.taltalio.attendance;

import android.annotation.SuppressLint;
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

import com.taltalio.Config;
import com.taltalio.Controller;
import com.taltalio.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StuAttenActivity extends Fragment{

	/**
	 * The fields can be typed into, but their text is normally set by the two picker dialogs
	 * created in setDateTimeField.
	 */
	private EditText fromDateEtxt,toDateEtxt;
	private DatePickerDialog fromDatePickerDialog,toDatePickerDialog;
	private SimpleDateFormat dateFormatter;
	Controller controller;
	ProgressDialog progressDialog;
	/**
	 * Snapshot of the two field texts taken on the click, and read later by the background thread
	 * rather than the views.
	 */
	String fromdt, todt;
	TableLayout tl ;
	Button show;
	TextView present, absent;
	/**
	 * Static, so the counts are shared by every instance of this fragment; onPostExecute zeroes
	 * them before each count.
	 */
	static int presentCount=0, absentCount=0;

	/**
	 * Parallel lists: index i of adate and of astatus belong to the same record.
	 */
	ArrayList<String> adate = new ArrayList<String>();
	ArrayList<String> astatus = new ArrayList<String>();

	/**
	 * Holds the running task and is set back to null in onPostExecute.
	 */
	AsyncTask<Void, Void, String> mAttenTask = null;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try
		{
			view = inflater.inflate(R.layout.activity_stu_atten, container, false);
			dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
			controller = (Controller) getActivity().getApplicationContext();

			fromDateEtxt = (EditText) view.findViewById(R.id.fromdate);
			// TYPE_NULL keeps the soft keyboard from opening, so the date is set through the
			// picker that the field's click listener opens.
			fromDateEtxt.setInputType(InputType.TYPE_NULL);
			fromDateEtxt.requestFocus();

			tl = (TableLayout) view.findViewById(R.id.tbl);
			toDateEtxt = (EditText) view.findViewById(R.id.todate);
			toDateEtxt.setInputType(InputType.TYPE_NULL);
			show  = (Button) view.findViewById(R.id.btnShow);
			absent =(TextView) view.findViewById(R.id.absent);
			present =(TextView) view.findViewById(R.id.present);

			// This must run before the week-back date is written below, because it sets both
			// fields to today and would otherwise overwrite it.
			setDateTimeField();

			SimpleDateFormat s = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
			Calendar c = Calendar.getInstance();
			// Calendar is lenient, so a negative day rolls back into the previous month: on the
			// 3rd of March the day becomes -4, which resolves to 24 February, seven days earlier.
			c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH)-7);
			fromDateEtxt.setText(s.format(c.getTime()));

			show.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Both fields are prefilled, so these error branches only matter if a field's
					// text has been emptied.
					if(fromDateEtxt.getText().toString().equals(""))
					{
						fromDateEtxt.setError(getResources().getString(R.string.empty));
						fromDateEtxt.setFocusable(true);
						fromDateEtxt.requestFocus();
					}
					else if(toDateEtxt.getText().toString().equals(""))
					{
						toDateEtxt.setError(getResources().getString(R.string.empty));
						toDateEtxt.setFocusable(true);
						toDateEtxt.requestFocus();
					}
					else
					{
						fromdt = fromDateEtxt.getText().toString();
						todt = toDateEtxt.getText().toString();
						// The dialog cannot be cancelled by the user, so it is dismissed only from
						// the onPostExecute paths.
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
		}
		catch (Exception e) {
			Log.i("NDPS--StuAttenActivity", e.toString());
		}
		return view;
	}
	private void findViewsById() {

	}
	private void getAttendancefromserver() {

		mAttenTask = new AsyncTask<Void, Void, String>() 
				{

			// Starts as a placeholder and is replaced by the raw server reply; only resp is passed
			// on to onPostExecute.
			String showmsg = "Network error...";
			// Stays empty if the post or parse throws, which onPostExecute treats like a reply
			// with no records.
			String resp = "";

			@Override
			protected String doInBackground(Void... params) {
				try
				{
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
					nameValuePairs.add(new BasicNameValuePair("StudentID", 
							controller.getuserID(getActivity().getApplicationContext())));
					nameValuePairs.add(new BasicNameValuePair("FromDate", fromdt));
					nameValuePairs.add(new BasicNameValuePair("ToDate", todt));
					nameValuePairs.add(new BasicNameValuePair("CompanyID", 
							controller.getCompanyID(getActivity().getApplicationContext())));


					showmsg = controller.postServices(getActivity(), Config.SERVER_URL + "/Get_StuAtten", nameValuePairs);

					// The raw reply goes through controller.parseRespXml with the tag
					// "Attendance", and that result is the string split on the main thread.
					resp = controller.parseRespXml(showmsg, "Attendance");
				}
				catch(Exception e){
					Log.i("TA-StuAttenActivity", e.toString());
				}
				return resp;
			}

			@Override
			protected void onPostExecute(final String resp) {		                

				try{
					
					mAttenTask = null;
					// Everything is reset first, so an empty or failed reply leaves zero counts
					// and an empty table rather than the previous result.
					presentCount = 0;
					absentCount = 0;
					adate.clear();
					astatus.clear();
					tl.removeAllViews();
					present.setText(" "+presentCount);
					absent.setText(" "+absentCount);
					if(!resp.equals("")){
						
						// Records are separated by ';', date and status by '#'
						String data []= resp.split(";");

						for(int i=0 ; i < data.length;i++){

							// A record must contain '#'. Without it, parm[1] throws, and the catch
							// below logs the error and dismisses the dialog, leaving the table
							// partly filled.
							String parm[] = data[i].split("#");
							adate.add(parm[0]);
							astatus.add(parm[1]);
						}

						// Only the exact statuses "P" and "A" are counted; any other status is
						// still listed in the table. For "a#P;b#A;c#L" the labels read 1 and 1,
						// and there are three rows.
						for(int i=0;i<astatus.size();i++)
						{							
							if(astatus.get(i).equals("P")){

								presentCount++;
							}
							else if(astatus.get(i).equals("A"))
							{
								absentCount++;
							}

							present.setText(" "+presentCount);
							absent.setText(" "+absentCount);			                   
						}

						if(tl==null){return;}
						tl.removeAllViews();

						TableRow tr_head = new TableRow(getActivity());

						// A width of 0 with weight 1 gives each of the two columns half the row.
						// The same params object is reused for every cell.
						LayoutParams rowlp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);


						TextView tw = new TextView(getActivity());
						tw.setText("Date");
						tw.setGravity(Gravity.CENTER);
						tw.setTypeface(null, Typeface.BOLD);
						tw.setTextSize(18);
						tw.setTextColor(getResources().getColor(R.color.darkblue));
						tw.setPadding(0, 10, 0, 10);
						tw.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
						tr_head.addView(tw, rowlp);

						TextView tw1 = new TextView(getActivity());
						tw1.setText("Attendance Status");
						tw1.setGravity(Gravity.CENTER);
						tw1.setTextSize(18);
						tw1.setTextColor(getResources().getColor(R.color.darkblue));
						tw1.setPadding(0, 10, 0, 10);
						tw1.setTypeface(null, Typeface.BOLD);
						tw1.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
						tr_head.addView(tw1, rowlp);


						TableLayout.LayoutParams layouttablerw = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						tl.addView(tr_head, layouttablerw);

						// One row per record, in the order the server sent them, below the single
						// header row.
						for(int i = 0; i < adate.size();i++)
						{
							TableRow tr = new TableRow(getActivity());
							tr.setBackgroundResource(R.drawable.row_border);

							TextView tr1 = new TextView(getActivity());
							tr1.setText(adate.get(i));
							tr1.setGravity(Gravity.CENTER);
							tr1.setTextSize(15);
							tr1.setPadding(0, 10, 0, 10);
							tr1.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
							tr.addView(tr1,rowlp);

							TextView tr2 = new TextView(getActivity());
							tr2.setText(astatus.get(i));
							tr2.setGravity(Gravity.CENTER);
							tr2.setTextSize(15);
							tr2.setPadding(0, 10, 0, 10);
							tr2.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
							tr.addView(tr2,rowlp);							

							TableLayout.LayoutParams layouttablerow = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tl.addView(tr, layouttablerow);
						}
						// On success the dialog is only dismissed here, after the table is built.
						if(progressDialog != null){
							progressDialog.dismiss();
						}
					}
					else if(progressDialog != null){
						progressDialog.dismiss();
					}

				}
				catch(Exception e){
					Log.i("TA-StuAttenActivity", e.toString());
					if(progressDialog != null){
						progressDialog.dismiss();
					}
				}
			}

				};
				// The task runs only after both fields have passed the empty checks in the Show
				// click handler.
				mAttenTask.execute(null, null, null);
	}
	private void setDateTimeField() {
		fromDateEtxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fromDatePickerDialog.show();
			}
		});

		toDateEtxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toDatePickerDialog.show();

			}
		});

		// Read once, so both pickers open at the date when the view was created.
		Calendar newCalendar = Calendar.getInstance();
		fromDatePickerDialog = new DatePickerDialog(getActivity(), new OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				// The picker's month is zero-based, as Calendar expects; the time of day stays at
				// the current time and is not part of the formatted output.
				newDate.set(year, monthOfYear, dayOfMonth);
				fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
			}

		},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

		toDatePickerDialog = new DatePickerDialog(getActivity(), new OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				newDate.set(year, monthOfYear, dayOfMonth);
				toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
			}

		},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
		SimpleDateFormat s = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
		String format = s.format(new Date());
		// Both fields start at today; onCreateView then replaces the from-date with the date seven
		// days back.
		fromDateEtxt.setText(format);
		toDateEtxt.setText(format);
	}
}

/*
 * Lets a logged-in student apply for leave. The screen shows the student's details, two date
 * fields filled from date pickers, and a reason field. When the view is built, a background lookup
 * fetches the section's teacher ID and device registration ID and stores them in the "NDPS" shared
 * preferences. Save checks the reason and the date order, shows a progress dialog and posts the
 * leave in the background. A recognised success reply resets the form and then posts an alert
 * request addressed to the teacher's device. Submission reads TeacherID from preferences and the
 * alert reads TeacherRegID, so both depend on the earlier lookup having finished.
 */
package com.taltalio.leave;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taltalio.Config;
import com.taltalio.Controller;
import com.taltalio.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StudentLeaveActivity extends Fragment {

	 /**
	  * Log tag used by most of the catch blocks below.
	  */
	 String tag = "StuLeaveApplication";

	/**
	 * Handle to the running submit task; its onPostExecute sets it back to null.
	 */
	AsyncTask<Void, Void, String> mSaveTask; 
	TextView stu;
	EditText strtdt; 
	EditText enddt;
	EditText reason;  
	/**
	 * Copies of the form values, taken on the UI thread when Save passes validation, so the
	 * background task never reads the views.
	 */
	String savestrtdt="",saveenddt="",savereason="";
    DatePickerDialog.OnDateSetListener startDateListener;
    DatePickerDialog.OnDateSetListener endDateListener;
	Controller controller;
	/**
	 * One calendar is shared by both pickers, so each picker opens at the date last chosen in
	 * either field.
	 */
	Calendar myCalendar; 
	ProgressDialog pd; 
	Button save;
	private Drawable error_indicator;
	/**
	 * Today's date in day, three-letter English month and four-digit year form, captured when the
	 * view is built and sent as ApplyDt.
	 */
	String GetDate;
	private static final String ARG_POSITION = "position";
	/**
	 * Set on the lookup task's background thread from the GCM_REGID element, then saved to
	 * preferences and read by the alert task.
	 */
	String TeacherRegID;
	AsyncTask<Void, Void, String> sendGCMAlert;
	AsyncTask<Void, Void, String> getTDetail;
	
	public void onStop(){
		super.onStop();
	}

	public void onStart(){
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The position argument is read but not used; missing arguments throw here, and the
		// exception is only logged.
		super.onCreate(savedInstanceState);
		try {
			@SuppressWarnings("unused")
			int position = getArguments().getInt(ARG_POSITION);
		} catch (Exception e) { 
			Log.i("LeaveApplication", e.toString());
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// All setup runs in one try block, so a failure partway leaves the later listeners
		// unattached but the view is still returned.
		View view = inflater.inflate(R.layout.activity_student_leave, container, false);
		try { 

			controller = (Controller)getActivity().getApplicationContext();
			error_indicator =   getResources().getDrawable(R.drawable.error_icon);

			stu = (TextView)view.findViewById(R.id.stu);
			strtdt = (EditText)view.findViewById(R.id.strtdt);
			enddt = (EditText)view.findViewById(R.id.tilldt);  
			stu.setText("Student Name : "+ controller.getusername(getActivity()) +"\n" +
					"Class : "+ controller.getClassSemName(getActivity()) +"\n" +
					"Section : "+ controller.getSectionName(getActivity()) +"\n" +
					"Scholar No : "+ controller.getscholarno(getActivity()));
			
 			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
 		    GetDate = sdf.format(new Date());
 			
			// Touching a date field hides the keyboard and opens a date picker instead
			strtdt.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The picker opens only on ACTION_UP, so one tap opens one dialog. Returning
					// true consumes every touch, so the field never takes focus or shows the
					// keyboard.
					if (event.getAction() == MotionEvent.ACTION_UP){
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
						// myCalendar is assigned later in this method; this works because touches
						// can only arrive after the view has been returned.
						new DatePickerDialog(getActivity(), startDateListener, myCalendar
								.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
								myCalendar.get(Calendar.DAY_OF_MONTH)).show();
					}
					return true;
				}
			});    

			enddt.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP){ 
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						// The end field uses the same shared calendar, so its picker starts at
						// whatever date was picked last.
						new DatePickerDialog(getActivity(), endDateListener, myCalendar
								.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
								myCalendar.get(Calendar.DAY_OF_MONTH)).show();
					}
					return true;
				}
			}); 


			myCalendar = Calendar.getInstance();


			// Each listener writes the chosen date into the shared calendar, then formats it into
			// its own field.
			startDateListener = new DatePickerDialog.OnDateSetListener() {


				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					myCalendar.set(Calendar.YEAR, year);
					myCalendar.set(Calendar.MONTH, monthOfYear);
					myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					updateStartLabel();
				}
			};
			endDateListener = new DatePickerDialog.OnDateSetListener() {


				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					myCalendar.set(Calendar.YEAR, year);
					myCalendar.set(Calendar.MONTH, monthOfYear);
					myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					updateEndLabel();
				}
			};
			
	 		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
			// Both fields start at today, so the non-empty check on Save passes even if no date is
			// picked.
			strtdt.setText(dateFormat.format(new Date()));
			enddt.setText(dateFormat.format(new Date()));

			enddt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			reason = (EditText)view.findViewById(R.id.reason); 
			save = (Button)view.findViewById(R.id.save); 
			
			
			// The teacher lookup starts as soon as the view exists, so TeacherID can be in
			// preferences before the user presses Save.
			getTeacherDetail();
			

			save.setOnClickListener(new OnClickListener() { 

				@Override
				public void onClick(View v) {   
					// An empty reason only sets an error on the field; nothing is sent.
					if(reason.getText().toString().equals("")){
						reason.setError(getResources().getString(R.string.empty), error_indicator);
						reason.setFocusable(true);
						reason.requestFocus(); 
					}   
					else if(!strtdt.getText().toString().equals("") && !enddt.getText().toString().equals("")){

						SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
						Date strtconvertedDate=null, endconvertedDate=null;
						
						// Both fields hold text produced by the same pattern, either today's date
						// or a picker result.
						try {
							strtconvertedDate = dateFormat.parse(strtdt.getText().toString());
						} catch (ParseException e1) { 
							e1.printStackTrace();
						}
						try {
							endconvertedDate = dateFormat.parse(enddt.getText().toString());
						} catch (ParseException e1) { 
							e1.printStackTrace();
						}




						// after() is strict, so equal start and end dates are accepted. For
						// example, a start on the 12th and an end on the 11th of the same month is
						// rejected, and both fields are reset to today.
						if (strtconvertedDate.after(endconvertedDate)){ 
 			        		
 			        		SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
 			        		enddt.setText(dateFormat2.format(new Date()));
 			        		strtdt.setText(dateFormat2.format(new Date())); 
  			    	    	strtdt.setError("StartDate cannot be greater than end date", error_indicator);
 			    	    	strtdt.setFocusable(true);
 			    	    	strtdt.requestFocus();
 			        	 }else{ 

 			        		// The dialog cannot be cancelled by the user; it is dismissed in the
 			        		// submit task's onPostExecute.
 			        		pd = new ProgressDialog(getActivity()); 
 			        		controller = (Controller) getActivity().getApplicationContext();  
 			        		pd.setTitle("Submitting Leave...");
 			        		pd.setMessage("Please wait.");
 			        		pd.setCancelable(false);
 			        		pd.setIndeterminate(true);
 			        		pd.show();
 			        		// The values are copied here, before the task starts, so later edits
 			        		// to the fields do not change what is sent.
 			        		savestrtdt = strtdt.getText().toString();
 							saveenddt = enddt.getText().toString();
 							savereason = reason.getText().toString();
 			        		SubmitLeaveToServer();
 			        	 }


					} 
				} 
			});
		}	catch (Exception e) { 
			Log.i(tag, e.toString());
		} 

		return view;
	}

	/**
	 * Shows the shared calendar's current date in the start field.
	 */
	private void updateStartLabel() { 
		try{
			SimpleDateFormat sdf = new SimpleDateFormat(
					"dd-MMM-yyyy", Locale.US);
			strtdt.setText(sdf.format(myCalendar.getTime()));
		} catch (Exception e) { 
			Log.i(tag, e.toString());
		} 
	}
	/**
	 * Shows the shared calendar's current date in the end field.
	 */
	private void updateEndLabel() { 
		try{
			SimpleDateFormat sdf = new SimpleDateFormat(
					"dd-MMM-yyyy", Locale.US);
			enddt.setText(sdf.format(myCalendar.getTime()));
		} catch (Exception e) { 
			Log.i(tag, e.toString());
		} 
	}


	/**
	 * Builds eleven name-value pairs and posts them to the SubmitStudentLeaveforApproval service
	 * on a background thread. The list grows past its initial capacity of 8.
	 */
	private void SubmitLeaveToServer(){ 
		try {
			
			mSaveTask = new AsyncTask<Void, Void, String>(){

				// showmsg is replaced by the raw reply. resp stays empty if the post or parse
				// throws, which sends onPostExecute to the branch that only dismisses the dialog.
				String showmsg = "Network error... ";
				String resp="";
				@Override
				protected String doInBackground(Void... arg0) {

					List<NameValuePair> dataToSend = new ArrayList<NameValuePair>(8);

					SharedPreferences pref = getActivity().getSharedPreferences("NDPS", Context.MODE_PRIVATE);
					SimpleDateFormat dateFormatt = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
					
					// EmployeeID comes from the TeacherID saved by getTeacherDetail, or is empty
					// if nothing has been stored yet.
					dataToSend.add(new BasicNameValuePair("EmployeeID",pref.getString("TeacherID","")));
					dataToSend.add(new BasicNameValuePair("SessionID",controller.getcurrentsession(getActivity())));
					dataToSend.add(new BasicNameValuePair("CompanyID",controller.getCompanyID(getActivity())));
					dataToSend.add(new BasicNameValuePair("ClassID",controller.getcurrentclassid(getActivity())));
					dataToSend.add(new BasicNameValuePair("SectionID",controller.getcurrentsectionid(getActivity())));
					dataToSend.add(new BasicNameValuePair("ApplyDt",GetDate));
					dataToSend.add(new BasicNameValuePair("LeaveFrm",savestrtdt));
					dataToSend.add(new BasicNameValuePair("LeaveTo",saveenddt));  
					dataToSend.add(new BasicNameValuePair("Reason",savereason));  
					dataToSend.add(new BasicNameValuePair("Status",""));  
					dataToSend.add(new BasicNameValuePair("StudentID",controller.getuserID(getActivity())));  

					try {
						
						 // postServices returns the reply text, and parseRespXml pulls out the
						 // value of its "status" element.
						 showmsg = controller.postServices(getActivity(), Config.SERVER_URL + "/SubmitStudentLeaveforApproval", dataToSend);
						  resp = controller.parseRespXml(showmsg, "status");
						
					} catch (Exception e) { 
						Log.i("TA", e.toString());
					}
					return resp;
				}

				protected void onPostExecute(final String result) {

					try{
						mSaveTask=null;

						// The result is compared, ignoring case, with exact reply phrases; any
						// other reply closes the dialog without a message.
						if(result.equalsIgnoreCase("leave Appliation Successfully Applied")){
							
							if(pd != null){pd.dismiss();}
							
							
							Toast.makeText(getActivity(), "leave Appliation Successfully Applied", Toast.LENGTH_LONG).show(); 
							
							SimpleDateFormat dateFormatt = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
							 strtdt.setText(dateFormatt.format(new Date()));
							 enddt.setText(dateFormatt.format(new Date()));  
							 reason.setText("");   
							 
							 // The teacher alert is sent only after a successful submission, once
							 // the form has been reset.
							 sendGCMAlertMedhod();
							 
							 
						}else if(result.equalsIgnoreCase("Leave Already Applied in this period.")){
							
							if(pd != null){pd.dismiss();}
							
							Toast.makeText(getActivity(), "Leave Already Applied in this period", Toast.LENGTH_LONG).show(); 
							
						}else{

							if(pd != null){pd.dismiss();}
						}

					}catch(Exception e){
						Log.i(tag, e.toString());
						if(pd != null){pd.dismiss();} 
					}
				}
			};
			mSaveTask.execute(null, null, null);
		}catch(Exception e){
			Log.i(tag, e.toString());
		}
	} 
	
	
	/**
	 * Posts the current section, class and session to getTeacherDeatail. The TeacherID element
	 * becomes the task result, and GCM_REGID is written into TeacherRegID.
	 */
	private void getTeacherDetail(){ 
		try {
			
			getTDetail = new AsyncTask<Void, Void, String>(){

				String showmsg = "Network error... ";
				String resp="";
				@Override
				protected String doInBackground(Void... arg0) {

					List<NameValuePair> dataToSend = new ArrayList<NameValuePair>(8);

					dataToSend.add(new BasicNameValuePair("SectionID",controller.getcurrentsectionid(getActivity())));
					dataToSend.add(new BasicNameValuePair("ClassID",controller.getcurrentclassid(getActivity())));
					dataToSend.add(new BasicNameValuePair("SessionID",controller.getcurrentsession(getActivity())));
 

					try {
						
						 showmsg = controller.postServices(getActivity(), Config.SERVER_URL + "/getTeacherDeatail", dataToSend);
						  resp = controller.parseRespXml(showmsg, "TeacherID");
						  TeacherRegID = controller.parseRespXml(showmsg, "GCM_REGID");
						 
						
					} catch (Exception e) { 
						Log.i("TA", e.toString());
					}
					return resp;
				}

				protected void onPostExecute(final String result) {

					try{
						getTDetail=null;
						// Both values are saved in every case, so an empty result after a failed
						// lookup overwrites any earlier TeacherID.
						SharedPreferences pref = getActivity().getSharedPreferences("NDPS", Context.MODE_PRIVATE); 
						SharedPreferences.Editor prefsEditor = pref.edit();
						prefsEditor.putString("TeacherID", result);
						prefsEditor.putString("TeacherRegID", TeacherRegID);
						prefsEditor.commit();
 

						// The form is reset and the toast shown only if the TeacherID text equals
						// this phrase; otherwise an open progress dialog is simply closed.
						if(result.equalsIgnoreCase("Submitted Successfully")){
							
							if(pd != null){pd.dismiss();}
							
							SimpleDateFormat dateFormatt = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
							 strtdt.setText(dateFormatt.format(new Date()));
							 enddt.setText(dateFormatt.format(new Date()));  
							 reason.setText("");  
							 
							 
							Toast.makeText(getActivity(), "Submitted Successfully", Toast.LENGTH_SHORT).show(); 
							 
						}else{

							if(pd != null){pd.dismiss();}
						}

					}catch(Exception e){
						Log.i(tag, e.toString());
						if(pd != null){pd.dismiss();} 
					}
				}
			};
			getTDetail.execute(null, null, null);
		}catch(Exception e){
			Log.i(tag, e.toString());
		}
	}
	

	/**
	 * Posts an alert request about the new leave to sendStuLveAlert_TANew, using the teacher IDs
	 * saved by getTeacherDetail.
	 */
	public void sendGCMAlertMedhod(){ 
		final SharedPreferences pref = getActivity().getSharedPreferences("NDPS", Context.MODE_PRIVATE);
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        // The apply date is formatted on the calling thread when the method runs and is captured
        // by the task.
        final String currentDateandTime = sdf.format(new Date());
		try {
			
			sendGCMAlert = new AsyncTask<Void, Void, String>(){

				String showmsg = "Network error... ";
				String resp="";
				@Override
				protected String doInBackground(Void... arg0) {

					List<NameValuePair> dataToSend = new ArrayList<NameValuePair>(8);

					SimpleDateFormat dateFormatt = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
					
					// The name is appended with no space between, so a name X gives "New Leave
					// Request fromX".
					dataToSend.add(new BasicNameValuePair("Msg","New Leave Request from"+controller.getusername(getActivity())));
					dataToSend.add(new BasicNameValuePair("ApplyDate",currentDateandTime));
					dataToSend.add(new BasicNameValuePair("StudentName",controller.getusername(getActivity())));
					dataToSend.add(new BasicNameValuePair("ClassSec",controller.getcurrentsectionid(getActivity())));
					dataToSend.add(new BasicNameValuePair("StudentID",controller.getuserID(getActivity())));
					dataToSend.add(new BasicNameValuePair("TeacherID",pref.getString("TeacherID","")));
					// Drops the first character of the stored registration ID, so "xabc" is sent
					// as "abc". This needs TeacherRegID to be set and non-empty.
					dataToSend.add(new BasicNameValuePair("EmpDeviceID",TeacherRegID.substring(1)));
					dataToSend.add(new BasicNameValuePair("CompanyId",controller.getCompanyID(getActivity())));  
					dataToSend.add(new BasicNameValuePair("SessionId",controller.getcurrentsession(getActivity())));  
 

					try {
						
						 showmsg = controller.postServices(getActivity(), Config.SERVER_URL + "/sendStuLveAlert_TANew", dataToSend);
						  resp = controller.parseRespXml(showmsg, "status");
						
					} catch (Exception e) { 
						Log.i("TA", e.toString());
					}
					return resp;
				}

				// The reply status is ignored; only the task handle is cleared.
				protected void onPostExecute(final String result) {

					try{
						sendGCMAlert=null;
					}catch(Exception e){
						Log.i(tag, e.toString());
						if(pd != null){pd.dismiss();} 
					}
				}
			};
			sendGCMAlert.execute(null, null, null);
		}catch(Exception e){
			Log.i(tag, e.toString());
		}
	}

}

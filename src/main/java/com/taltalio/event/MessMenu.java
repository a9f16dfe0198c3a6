/*
 * Shows the mess menu for one day in a two-column table of menu type and item names. On creation
 * it stops with a null view and an alert when there is no connection. Otherwise, if today is
 * Sunday, it shows a notice instead of loading anything. For any other day it stores the formatted
 * date in GetDate and calls GetMessMenu, which queues a Volley POST tagged "MessMenu". Volley's
 * getParams reads GetDate and the controller's company, session, class and section values, and the
 * JSON reply fills the parallel lists MenuType and MenuName before the table is rebuilt. Picking a
 * new date runs the same Sunday check and fetch, and onDestroy cancels the tagged request.
 */
package com.taltalio.event;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.taltalio.Config;
import com.taltalio.Controller;
import com.taltalio.R;
import com.taltalio.worker.AppJsonClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessMenu extends Fragment {

	// Global Variable
	String JSONStatus, GetDate;
	/**
	 * Each GetMessMenu call replaces this with a new dialog, and the response and error listeners
	 * dismiss it.
	 */
	ProgressDialog progressDialog;
	TextView TxtSunday;
	private static String URL_MessMenu = Config.SERVER_URL_JSON + "/GetMessMenuItems_TA";

	TableLayout tl ;

	/**
	 * Parallel lists: index i of MenuType and of MenuName make one table row.
	 */
	ArrayList<String> MenuType = new ArrayList<String>();
	ArrayList<String> MenuName = new ArrayList<String>();
	ArrayList<String> adate = new ArrayList<String>();
	ArrayList<String> astatus = new ArrayList<String>();
	ArrayList<String> menuitem = new ArrayList<String>();

	private EditText fromDateEtxt ;
	private DatePickerDialog fromDatePickerDialog;
	private SimpleDateFormat dateFormatter;
	private Controller aController = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.activity_mess_menu, container, false);

			aController = (Controller) this.getActivity().getApplicationContext();

			// Returning null here gives the fragment no view; the alert is the only thing the user
			// sees.
			if (!aController.isConnectingToInternet()) {
				aController.showAlertDialog(this.getActivity(),"Internet Connection Error","Please connect to working Internet connection", false);
				// stop executing code by return
				return null;
			}

			dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
			tl = (TableLayout)view.findViewById(R.id.tbl);
			TxtSunday = (TextView) view.findViewById(R.id.txt_sunday);
			fromDateEtxt = (EditText) view.findViewById(R.id.fromdate);
			fromDateEtxt.setInputType(InputType.TYPE_NULL);
			fromDateEtxt.requestFocus();
			setDateTimeField();

			SimpleDateFormat s = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
			Calendar c = Calendar.getInstance();
			// This sets the day to its own value, so c stays at the current date.
			c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));

			// On a Sunday no request is made, the date field stays empty and GetDate is not set.
			if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				System.out.println("Sunday!");
				TxtSunday.setVisibility(View.VISIBLE);

			} 
			else {
				fromDateEtxt.setText(s.format(c.getTime()));
				// Assign Date
				GetDate= fromDateEtxt.getText().toString();

				GetMessMenu();
				TxtSunday.setVisibility(View.GONE); 
			}

		} catch (Exception e) {
			Log.i("TA-MessMenu", e.toString());
		}
		return view;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// the screen is gone: its menu request is dropped, and its dialog with it
		aController.cancelPendingRequests("MessMenu");
		if(progressDialog != null){
			progressDialog.dismiss();
		}

	}	
	// Loads the mess menu for GetDate and fills the table
	private void GetMessMenu() {

		{	
			// Cleared when the request is made because onResponse only appends; without this, a
			// second date's items would follow the first's.
			MenuName.clear();
			MenuType.clear();

			//Showing the progress dialog
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setTitle("Loading...");
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
			// Volley delivers both listeners on the main thread, so they can touch the views
			// directly.
			StringRequest postRequest = new StringRequest(Request.Method.POST, URL_MessMenu,
					new Response.Listener<String>()
					{
						@Override
						public void onResponse(String response) {

							// response
							Log.d("TAG", "Response: " + response);

							try {
								// The expected reply is an object with "Message" and, on success,
								// a "Data" array of objects that each have "ProductionType" and
								// "GetMenuItemName".
								JSONObject jsonObj = new JSONObject(response);

								// Getting JSON data Status 
								JSONStatus = jsonObj.getString("Message");

								// check response success or fail
								if (JSONStatus.equalsIgnoreCase("Success")) {

									// Getting JSON Array node
									JSONArray arrdata = jsonObj.getJSONArray("Data");

									// A missing key throws JSONException, which skips the table
									// and lands in the catch that hides it.
									for (int i = 0; i < arrdata.length(); i++) {
										JSONObject c = arrdata.getJSONObject(i);

										// Getting data from jsonobject

										String GetMenuType = c.getString("ProductionType");
										String MenuItemName = c.getString("GetMenuItemName");	

										//Add to ArrayList 
										MenuType.add(GetMenuType);
										MenuName.add(MenuItemName);
									}

									if(tl==null){return;}

									//Show On Screen 
									tl.setVisibility(View.VISIBLE);

									// Remove all rows so earlier data is not repeated
									tl.removeAllViews();

									TableRow tr_head = new TableRow(getActivity());

									// Weights 1 and 2 split the row into thirds: the type column
									// gets one third and the items column two thirds.
									LayoutParams rowlp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
									LayoutParams rowlp1 = new LayoutParams(0, LayoutParams.MATCH_PARENT, 2);

									TextView tw = new TextView(getActivity());
									tw.setText(" Menu Type ");
									tw.setGravity(Gravity.CENTER);
									tw.setTextSize(15);
									tw.setTextColor(getResources().getColor(R.color.darkblue));
									tw.setPadding(10, 10, 10, 10);
									tw.setTypeface(null, Typeface.BOLD);
									tw.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
									tr_head.addView(tw, rowlp);

									TextView tw1 = new TextView(getActivity());
									tw1.setText("Menu Items");
									tw1.setGravity(Gravity.CENTER);
									tw1.setTextSize(15);
									tw1.setTextColor(getResources().getColor(R.color.darkblue));
									tw1.setPadding(10, 10, 10, 10);
									tw1.setTypeface(null, Typeface.BOLD);
									tw1.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
									tr_head.addView(tw1, rowlp1);


									TableLayout.LayoutParams layouttablerw = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
									tl.addView(tr_head, layouttablerw);

									for(int i = 0; i < MenuType.size();i++)
									{			

										TableRow tr = new TableRow(getActivity());

										TextView tr1 = new TextView(getActivity());
										tr1.setText(MenuType.get(i));
										tr1.setGravity(Gravity.CENTER);
										tr1.setTextSize(15);
										tr1.setTextColor(getResources().getColor(R.color.green));
										tr1.setPadding(10, 10, 10, 10);
										tr1.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
										tr.addView(tr1,rowlp);

										TextView tr2 = new TextView(getActivity());
										tr2.setText(MenuName.get(i));
										tr2.setGravity(Gravity.CENTER);
										tr2.setTextSize(15);
										tr2.setTextColor(getResources().getColor(R.color.green));
										tr2.setPadding(10, 10, 10, 10);
										tr2.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
										tr.addView(tr2,rowlp1);			

										TableLayout.LayoutParams layouttablerow = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
										tl.addView(tr, layouttablerow);
									}
									if(progressDialog != null){
										progressDialog.dismiss();
									}
								}
								else {
									// The server's Message text is shown exactly as received, and
									// the table is hidden.
									Toast.makeText(getContext(), JSONStatus, Toast.LENGTH_SHORT).show();
									tl.setVisibility(View.GONE);

									if(progressDialog != null){
										progressDialog.dismiss();
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();

								// A reply that is not valid JSON, or that lacks an expected key,
								// hides the table and closes the dialog.
								tl.setVisibility(View.GONE);
								if(progressDialog != null){
									progressDialog.dismiss();
								}
							}
						}
					},
					new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error) {
							// error
							Log.e("TAG", "Login Error: " + error.getMessage());
							// Network or server errors also hide the table and close the dialog,
							// with no message to the user.
							tl.setVisibility(View.GONE);
							if(progressDialog != null){
								progressDialog.dismiss();
							}
						}
					}
					)
			{
				@Override
				protected Map<String, String> getParams()
				{  
					// These five values form the POST body; GetDate holds whatever date was last
					// set in onCreateView or by the picker.
					Map<String, String>  params = new HashMap<String, String>();  

					params.put("CompanyID", aController.getCompanyID(getContext()));
					params.put("SessionID", aController.getcurrentsession(getContext()));
					params.put("ClassID", aController.getcurrentclassid(getContext()));
					params.put("SectionID", aController.getcurrentsectionid(getContext()));
					params.put("PropDate", GetDate);

					return params;  
				}  
			};
			// add the request object to the queue to be executed
			AppJsonClass.getInstance(this.getContext()).addToRequestQueue(postRequest, "MessMenu");

		}
	}

	/**
	 * Unlike the initial load, this path runs on each date the user picks. A Sunday shows the
	 * notice without touching the table, and any other day fetches that day's menu.
	 */
	private void setDateTimeField() {
		fromDateEtxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fromDatePickerDialog.show();
			}
		});

		Calendar newCalendar = Calendar.getInstance();
		// The picker opens at the date when the view was created. The field itself starts empty
		// here and is filled by onCreateView, except on a Sunday.
		fromDatePickerDialog = new DatePickerDialog(getActivity(), new OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				newDate.set(year, monthOfYear, dayOfMonth);
				fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
				// Assign Date
				GetDate= fromDateEtxt.getText().toString();   

				if (newDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					System.out.println("Sunday!");
					TxtSunday.setVisibility(View.VISIBLE);
				} 
				else {
					GetMessMenu();
					TxtSunday.setVisibility(View.GONE);
				}

			}

		},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

	}
}

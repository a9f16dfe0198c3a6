/*
 * Shows a list of contacts fetched from the server as a two-column table of names and numbers.
 * onCreateView inflates the layout, shows a progress dialog that cannot be cancelled, and starts
 * getContactsfromserver. Its background task posts to the Get_Contacts service through Controller
 * and passes the reply to parseRespXml with the tag "Contacts". onPostExecute splits the result
 * into the parallel lists cnm and cno, rebuilds the table and dismisses the dialog.
 */
package com.taltalio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

@SuppressLint("NewApi") 
public class ContactActivity extends Fragment { 
	
	Controller aController;
	ProgressDialog progressDialog;
	AsyncTask<Void, Void, String> mContactTask;
	TableLayout tl;
	/**
	 * cnm and cno are parallel lists, so index j in each holds the name and the number of the same
	 * entry.
	 */
	ArrayList<String> cnm = new ArrayList<String>();
	ArrayList<String> cno = new ArrayList<String>();
    private String tag = "ContactActivity";
    
@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
	
	View rootView = null;
	
	try {
		
	rootView = inflater.inflate(R.layout.fragment_contact,container, false); 
	tl = (TableLayout)rootView.findViewById(R.id.tbl);
        
    // The application context is cast to Controller; if the cast fails, the catch below logs it
    // and the inflated view is returned without any data.
    aController = (Controller) getActivity().getApplicationContext();
    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setTitle("Loading");
	progressDialog.setMessage("Please wait...");
	// Because the dialog cannot be cancelled, it stays up until onPostExecute dismisses it.
	progressDialog.setCancelable(false);
	progressDialog.setIndeterminate(true);
	progressDialog.show();
        
    	getContactsfromserver(); 
    			
       	   
		} catch (Exception e) {
			Log.i(tag, e.toString());
		}
    return rootView; 
    } 
    
	private void getContactsfromserver() {
		
		mContactTask = new AsyncTask<Void, Void, String>() {
			// showmsg is overwritten by the raw reply. resp stays empty if the call or the parse
			// throws, and onPostExecute treats an empty result as no data.
			String showmsg = "Network error...";
			String resp="";
			@Override
			protected String doInBackground(Void... params) {
						
				try {
					// The parameter list is empty, so Get_Contacts is called with no arguments.
					ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
					showmsg = aController
							.postServices(
									getActivity(),
									Config.SERVER_URL
											+ "/Get_Contacts", param);
					resp = aController.parseRespXml(showmsg, "Contacts");
					
				} catch (Exception e) {
					Log.i(tag, e.toString());
				}
				return resp;
			}

			@Override
			protected void onPostExecute(final String show) {
				
					try{
				mContactTask = null;
				// On an empty result the table is left as it is, and the dialog is still dismissed
				// further down. A null result makes equals throw, and the catch dismisses the
				// dialog.
				if(!show.equals("")){
				// entries are separated by ';', each one is "name#number"
				String cntct[] = show.split(";");
				cnm.clear();
				cno.clear();
				for(int i=0; i<cntct.length; i++){
					
					String contactlist[] = cntct[i].split("#");
					String cname = contactlist[0];
					cnm.add(cname);
					String cnum = contactlist[1];
					cno.add(cnum);
										
				}
				
				// A null table means no view was inflated, so drawing stops here.
				if(tl == null)
					return;
				
				// The old rows are removed so that a rerun does not duplicate them, and the bold
				// header row is added first.
				tl.removeAllViews();
				TableRow trr = new TableRow(getActivity());
				// A width of 0 with a weight of 1 splits each row evenly between the two columns,
				// and these params are reused for every cell.
				TableRow.LayoutParams trparams = new TableRow.LayoutParams(0,
						TableRow.LayoutParams.MATCH_PARENT, 1);
				
				TextView label_name = new TextView(getActivity());
				label_name.setText("Name");
				label_name.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				label_name.setTypeface(null, Typeface.BOLD);
				label_name.setTextSize(18);
				label_name.setTextColor(getResources().getColor(R.color.darkblue));
				label_name.setPadding(0, 10, 0, 10);
				label_name.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.back_border));
				trr.addView(label_name, trparams);
				
				TextView label_val = new TextView(getActivity());
				label_val.setText("Contact No.");
				label_val.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				label_val.setTextSize(18);
				label_val.setTextColor(getResources().getColor(R.color.darkblue));
				label_val.setPadding(0, 10, 0, 10);
				label_val.setTypeface(null, Typeface.BOLD);
				label_val.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.back_border));
				trr.addView(label_val, trparams);
				
				tl.addView(trr, new TableLayout.LayoutParams(
						TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
		
		
		for (int j = 0; j < cnm.size(); j++) {
			trr = new TableRow(getActivity());

			TextView tv_val = new TextView(getActivity());
			tv_val.setText(cnm.get(j));
			tv_val.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			tv_val.setTextSize(15);
			tv_val.setPadding(0, 10, 0, 10);
			tv_val.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.back_border));
			
			trr.addView(tv_val, trparams);

			tv_val = new TextView(getActivity());
			tv_val.setText(cno.get(j));
			tv_val.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			tv_val.setTextSize(15);
			tv_val.setTextColor(Color.BLACK);
			// A value containing '@' is linked as an email address; any other value is linked as a
			// phone number.
			if(cno.get(j).contains("@"))
			{
				Linkify.addLinks(tv_val, Linkify.EMAIL_ADDRESSES);
			}
			else
			{
			Linkify.addLinks(tv_val, Linkify.PHONE_NUMBERS);
			}
			tv_val.setPadding(0, 10, 0, 10);
			tv_val.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.back_border));
			
			trr.addView(tv_val, trparams);

			tl.addView(trr, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
			

		}	
			}
		
		if (progressDialog != null) {
	           progressDialog.dismiss();
	        }
			
	} catch (Exception e) {
		Log.i(tag, e.toString());
		if (progressDialog != null) {
           progressDialog.dismiss();
        }
	}
		}
			
		};
		// The task takes no inputs, and onPostExecute clears mContactTask when it starts.
		mContactTask.execute(null, null, null);
	}
	
}

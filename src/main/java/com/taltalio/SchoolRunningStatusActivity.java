/*
 * Shows, for a chosen date range, a two-column table of per-day school status fetched from a
 * server. onCreateView inflates the layout, fills the two read-only date fields with defaults and
 * wires them to picker dialogs built in setDateTimeField. The Show button checks that both fields
 * have text, copies them into fromdt and todt, opens a blocking progress dialog and calls
 * getStatusfromserver. That method's background task posts the range plus user, company and class
 * identifiers from the application Controller. Its onPostExecute splits the reply into three
 * parallel lists, rebuilds the table and dismisses the dialog.
 */
package com.taltalio;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SchoolRunningStatusActivity extends Fragment {

    /**
     * Read-only text holders whose text changes only through the picker dialogs or the defaults
     * set in onCreateView; their contents are posted to the server as they stand.
     */
    private EditText fromDateEtxt,toDateEtxt;
    /**
     * Built in setDateTimeField; the field click listeners only show them, so setDateTimeField
     * must have run before the first tap.
     */
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    /**
     * Shared by both picker callbacks; dd-MMM-yyyy with Locale.US gives a two-digit day, an
     * English three-letter month and a four-digit year, the same form as the defaults and as what
     * is posted.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * Parallel lists filled by onPostExecute: index i of adate, astatus and Events holds the date,
     * status text and event flag of the same record. They are cleared at the start of every
     * result, so they hold only the latest reply.
     */
    ArrayList<String> adate = new ArrayList<>(),astatus = new ArrayList<>();
    ArrayList<String>Events = new ArrayList<>();
    /**
     * Snapshot of the two field texts, taken on the Show click before the task starts and read by
     * doInBackground on the worker thread.
     */
    String fromdt,todt;
    TableLayout tl;
    Button show;
    ProgressDialog progressDialog;
    Controller controller;
    /**
     * Reference to the fetch in progress; set back to null once its result arrives.
     */
    AsyncTask<Void, Void, String> mStTask;
    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = null;
        try {
            rootView = inflater.inflate(R.layout.activity_school_running_status, container, false);
            dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

            // The application object is cast to Controller, which supplies the user, company and
            // class identifiers and performs the post; if the cast fails, the catch below logs it
            // and the already inflated view is returned without its listeners.
            controller = (Controller)getActivity().getApplicationContext();

            fromDateEtxt = (EditText) rootView.findViewById(R.id.fromdate);
            // TYPE_NULL keeps the soft keyboard from opening, so the date can only be set through
            // the picker dialog shown on click.
            fromDateEtxt.setInputType(InputType.TYPE_NULL);
            fromDateEtxt.requestFocus();
            tl = (TableLayout) rootView.findViewById(R.id.tbl);
            toDateEtxt = (EditText) rootView.findViewById(R.id.todate);
            toDateEtxt.setInputType(InputType.TYPE_NULL);
            show = (Button) rootView.findViewById(R.id.btnShow);

            // Must run after both EditTexts are found, since it attaches their click listeners and
            // creates the dialogs those listeners show.
            setDateTimeField();

            // Default range: today until one week ahead
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            Calendar fromcalendar = Calendar.getInstance();
            // Sets the day of month to its own current value, so the calendar stays on today.
            fromcalendar.set(Calendar.DAY_OF_MONTH,fromcalendar.get(Calendar.DATE));
            fromDateEtxt.setText(sdf.format(fromcalendar.getTime()));

            Calendar tocalendar = Calendar.getInstance();
            // Calendar.getInstance is lenient, so a day past the month's end rolls into the next
            // month: day 28 in a 30-day month plus 7 gives 35, which becomes day 5 of the
            // following month.
            tocalendar.set(Calendar.DAY_OF_MONTH ,tocalendar.get(Calendar.DATE)+7);


            // format accepts the millisecond count as a Number and formats it as a date.
            String newDate = sdf.format(tocalendar.getTimeInMillis());

            toDateEtxt.setText(newDate);

            show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty field gets an error marker and focus, and no request is sent.
                    if(fromDateEtxt.getText().toString().equals("")){
                        fromDateEtxt.setError(getResources().getString(R.string.empty));
                        fromDateEtxt.setFocusable(true);
                        fromDateEtxt.requestFocus();
                    }
                    else if(toDateEtxt.getText().toString().equals("")){
                        toDateEtxt.setError(getResources().getString(R.string.empty));
                        toDateEtxt.setFocusable(true);
                        toDateEtxt.requestFocus();
                    }
                    else {
                        // The texts are copied into fields before the task starts because
                        // doInBackground reads fromdt and todt, not the views.
                        fromdt = fromDateEtxt.getText().toString();
                        todt= toDateEtxt.getText().toString();

                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setTitle("Loading");
                        progressDialog.setMessage("Please wait...");
                        // Not cancelable, so the screen stays blocked until onPostExecute
                        // dismisses the dialog.
                        progressDialog.setCancelable(false);
                        progressDialog.setIndeterminate(true);
                        progressDialog.show();

                        getStatusfromserver();

                    }
                }
            });

        }
        catch(Exception ex){
            Log.i("NDPS--SchoolStatus",ex.toString());
        }
        return rootView;
    }

    /**
     * Attaches click listeners that open a picker for each field and creates both dialogs, each
     * starting on today's date.
     */
    private void setDateTimeField() {
        fromDateEtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDatePickerDialog.show();
            }
        });
        toDateEtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toDatePickerDialog.show();
            }
        });

        Calendar newCalendar = Calendar.getInstance();

        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            // monthOfYear is zero-based like Calendar.set, so it is passed straight through; the
            // new Calendar keeps the current time of day, which the date-only pattern drops.
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

    }

    /**
     * Starts an AsyncTask whose worker thread makes the network call and whose onPostExecute, on
     * the main thread, rebuilds the table; a new task is created for every Show click.
     */
    private void getStatusfromserver(){
        mStTask = new AsyncTask<Void, Void, String>() {
            // resp stays empty when the post or the parsing throws, and onPostExecute treats an
            // empty result as no data.
            String showmsg = "Network error...", resp = "";

            @Override
            protected String doInBackground(Void... params) {
                // Five name-value pairs are added; the 3 is only the list's starting capacity.
                List<NameValuePair> paramstatus = new ArrayList<NameValuePair>(3);
                paramstatus.add(new BasicNameValuePair("FromDate", fromdt));
                paramstatus.add(new BasicNameValuePair("ToDate", todt));
                // Category, CompanyID and ClassId come from the Controller, which is handed the
                // current activity to read them.
                paramstatus.add(new BasicNameValuePair("Category", controller.getuserCategory(getActivity())));
                paramstatus.add(new BasicNameValuePair("CompanyID", controller.getCompanyID(getActivity())));

                paramstatus.add(new BasicNameValuePair("ClassId", controller.getcurrentclassid(getActivity())));

                try{
                    // Posts to Config.STATUS_SERVER_URL plus /Get_SchoolStatus and asks
                    // parseRespXml for the Status element of the reply; any exception is logged
                    // and the empty resp is returned.
                    showmsg = controller.postServices(getActivity(), Config.STATUS_SERVER_URL + "/Get_SchoolStatus", paramstatus);
                    resp = controller.parseRespXml(showmsg, "Status");

                } catch (Exception ex) {
                    Log.i("NDPS-SchRunStatus", ex.toString());
                }
                return resp;
            }

            @Override
            protected void onPostExecute(final String setfromweb) {
                try {
                    mStTask = null;

                    // Cleared first so rows from an earlier reply never mix with the new one,
                    // including when the new reply is empty.
                    adate.clear();
                    astatus.clear();
                    Events.clear();
                    // An empty reply skips table building and only dismisses the dialog, so the
                    // previous table stays on screen.
                    if (!setfromweb.equals("")) {
                        // Records are separated by ';', each record is date#status#event
                        String[] arrset = setfromweb.split(";");

                        for (int i = 0; i < arrset.length; i++) {
                            // A record with fewer than three parts throws
                            // ArrayIndexOutOfBoundsException here; the catch at the end then
                            // dismisses the dialog, and the table is untouched because it is
                            // cleared only after this loop. Example: "d#Working Day#0" gives date
                            // d, status Working Day, flag 0.
                            String subarray[] = arrset[i].split("#");
                            adate.add(subarray[0]);
                            astatus.add(subarray[1]);
                            Events.add(subarray[2]);
                        }
                        if (tl == null){return;}
                        // The table is emptied only after every record has been parsed, then
                        // refilled with a bold header row and one row per record.
                        tl.removeAllViews();
                        TableRow rowfh = new TableRow(getActivity());
                        // Zero width with weight 1.0 gives each cell an equal share of the row, so
                        // the two columns split the width in half; the same params object is
                        // reused for every cell.
                        TableRow.LayoutParams rowfhparam = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                        TextView dateLabel = new TextView(getActivity());
                        dateLabel.setText("Date");
                        dateLabel.setGravity(Gravity.CENTER);
                        dateLabel.setTypeface(null, Typeface.BOLD);
                        dateLabel.setTextSize(18);
                        dateLabel.setPadding(0, 10, 0, 10);
                        dateLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
                        rowfh.addView(dateLabel, rowfhparam);
                        TextView statusLabel = new TextView(getActivity());
                        statusLabel.setText("Status");
                        statusLabel.setGravity(Gravity.CENTER);
                        statusLabel.setTextSize(18);
                        statusLabel.setPadding(0, 10, 0, 10);
                        statusLabel.setTypeface(null, Typeface.BOLD);
                        statusLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
                        rowfh.addView(statusLabel, rowfhparam);
                        tl.addView(rowfh, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        for (int i = 0; i < (adate.size()); i++) {

                            TableRow row = new TableRow(getActivity());
                            row.setBackgroundResource(R.drawable.row_border);

                            TextView dateView = new TextView(getActivity());
                            dateView.setText(adate.get(i));
                            dateView.setGravity(Gravity.CENTER);
                            dateView.setTextSize(15);
                            dateView.setPadding(0, 10, 0, 10);
                            dateView.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
                            row.addView(dateView, rowfhparam);

                            TextView statusView = new TextView(getActivity());
                            statusView.setText(astatus.get(i));

                            statusView.setGravity(Gravity.CENTER);
                            statusView.setTextSize(15);
                            statusView.setPadding(0, 10, 0, 10);
                            statusView.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
                            row.addView(statusView, rowfhparam);


                            // Colour rule: an event flag of "1" takes precedence and paints both
                            // cells sky blue; otherwise "Working Day" is black and every other
                            // status, Sunday included, is red.
                            if (Events.get(i).equals("1")){
                                statusView.setTextColor(getResources().getColor(R.color.SkyBlue));
                                dateView.setTextColor(getResources().getColor(R.color.SkyBlue));

                            }else if (astatus.get(i).equals("Working Day")){
                                dateView.setTextColor(getResources().getColor(R.color.Black));
                                statusView.setTextColor(getResources().getColor(R.color.Black));
                            }else if (astatus.get(i).equals("Sunday")){
                                statusView.setTextColor(Color.parseColor("#FA1A1A"));
                                dateView.setTextColor(Color.parseColor("#FA1A1A"));
                            }
                            else{
                                statusView.setTextColor(Color.parseColor("#FA1A1A"));
                                dateView.setTextColor(Color.parseColor("#FA1A1A"));
                            }

                            tl.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        }

                         // Dismissed only after all rows are added, so the dialog stays up while
                         // the table is built.
                         if(progressDialog != null){
                             progressDialog.dismiss();
                         }

                    }
                    else if(progressDialog != null){
                        progressDialog.dismiss();
                    }

                }
                catch (final Exception ex) {
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                }
            }};

        // The Void parameters are unused, so three nulls are passed.
        mStTask.execute(null, null, null);
    }

    private void findViewsById() {
    }
}

/*
 * Lets the user pick a from/to date range, defaulting to today and seven days ahead. It posts that
 * range, with the user's category, company and class ids, to the Get_SchoolStatus service and
 * renders the returned records as a Date/Event table. The date fields cannot be typed into; they
 * open DatePickerDialogs built in setDateTimeField. Show checks that both fields are non-empty,
 * opens a blocking progress dialog and calls getStatusfromserver. That task posts off the UI
 * thread, extracts the Status element, and in onPostExecute splits the records into three parallel
 * lists, keeping only rows whose flag is "1", and closes any open progress dialog.
 */
package com.taltalio.event;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.taltalio.Config;
import com.taltalio.Controller;
import com.taltalio.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class eventList extends Fragment {
    private EditText fromDateEtxt;
    private EditText toDateEtxt;

    /**
     * The pattern is day-month-year with an abbreviated month name, and Locale.US keeps the month
     * names in English whatever the device language.
     */
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    TableLayout tl;
    Controller controller;
    /**
     * These hold the field text captured when Show is clicked, and the background task reads them.
     */
    String fromdt, todt;
    Button show,goevent;
    ProgressDialog progressDialog;
    /**
     * Holds the running request and is set back to null once its result is delivered.
     */
    AsyncTask<Void, Void, String> TaskEvent;
    /**
     * adate, astatus and Events are parallel lists, so index i in each refers to the same server
     * record, and all three are cleared for every response.
     */
    ArrayList<String> adate = new ArrayList<>();
    ArrayList<String> astatus = new ArrayList<>();
    ArrayList<String> Events = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        try {
            v = inflater.inflate(R.layout.fragment_eventlist, container, false);
            dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            // The application object is cast to Controller, which supplies the user ids, the POST
            // helper and the XML parsing used by the request.
            controller = (Controller) getActivity().getApplicationContext();

            fromDateEtxt = (EditText) v.findViewById(R.id.fromdate);
            // TYPE_NULL stops the soft keyboard, so a date can change only through a picker or the
            // defaults set below.
            fromDateEtxt.setInputType(InputType.TYPE_NULL);
            fromDateEtxt.requestFocus();

            tl = (TableLayout) v.findViewById(R.id.tbl);

            toDateEtxt = (EditText) v.findViewById(R.id.todate);
            toDateEtxt.setInputType(InputType.TYPE_NULL);

            show = (Button) v.findViewById(R.id.btnShow);
            // Builds the two picker dialogs and wires them to the date fields before any default
            // text is set.
            setDateTimeField();
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            Calendar today = Calendar.getInstance();
            today.set(Calendar.DATE, today.get(Calendar.DATE));
            fromDateEtxt.setText(formatter.format(today.getTime()));


            Calendar nextWeek = Calendar.getInstance();
            // Calendar is lenient, so adding 7 to day 28 of a 30-day month rolls over to day 5 of
            // the next month.
            nextWeek.set(Calendar.DATE, nextWeek.get(Calendar.DATE) + 7);
            // DateFormat.format accepts a Number as milliseconds, so passing getTimeInMillis gives
            // the same text as passing a Date.
            toDateEtxt.setText(formatter.format(nextWeek.getTimeInMillis()));

            goevent=(Button) v.findViewById(R.id.goevent);
            goevent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the page to whatever app handles ACTION_VIEW for web addresses.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleacademy/"));
                    startActivity(intent);
                }
            });

            show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only emptiness is checked, so the range is sent as entered, without
                    // comparing the two dates.
                    if (fromDateEtxt.getText().toString().equals("")) {
                        fromDateEtxt.setError(getResources().getString(R.string.empty));
                        fromDateEtxt.setFocusable(true);
                        fromDateEtxt.requestFocus();
                    } else if (toDateEtxt.getText().toString().equals("")) {
                        toDateEtxt.setError(getResources().getString(R.string.empty));
                        toDateEtxt.setFocusable(true);
                        toDateEtxt.requestFocus();
                    } else {
                        fromdt = fromDateEtxt.getText().toString();
                        todt = toDateEtxt.getText().toString();
                        // A new non-cancelable dialog is created on every valid click, and only
                        // the request's onPostExecute closes it.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setTitle("Loading");
                        progressDialog.setMessage("Please wait...");
                        progressDialog.setCancelable(false);
                        progressDialog.setIndeterminate(true);
                        progressDialog.show();
                        getStatusfromserver();
                    }
                }
            });


        } catch (Exception ex) {
            // Any exception skips the rest of setup and is only logged, so the returned view may
            // be partly wired or null.
            Log.i("SchoolStatus", ex.toString());
        }

        return v;
    }


    /**
     * Both pickers open at the current date. The picker's zero-based month matches what
     * Calendar.set expects, so no adjustment is needed.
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

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // set changes only year, month and day and keeps the current time, which the
                // date-only format then drops.
                newDate.set(year, monthOfYear, dayOfMonth);
                fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

    }


    private void getStatusfromserver() {
        // showmsg starts as a network error text and is replaced by the raw server response, and
        // resp stays empty unless parsing succeeds.
        TaskEvent = new AsyncTask<Void, Void, String>() {

            String showmsg = "Network error...";
            String resp = "";

            @Override
            protected String doInBackground(Void... params) {
                // The capacity of 3 is only an initial size, and the list grows to hold the five
                // pairs added below.
                List<NameValuePair> lPostData = new ArrayList<>(3);

                lPostData.add(new BasicNameValuePair("FromDate", fromdt));
                lPostData.add(new BasicNameValuePair("ToDate", todt));
                lPostData.add(new BasicNameValuePair("Category", controller.getuserCategory(getActivity())));
                lPostData.add(new BasicNameValuePair("CompanyID", controller.getCompanyID(getActivity())));
                lPostData.add(new BasicNameValuePair("ClassId", controller.getcurrentclassid(getActivity())));
                try {
                    // If the post or the parse throws, resp stays "", and onPostExecute then only
                    // closes the dialog without touching the table.
                    showmsg = controller.postServices(getActivity(), Config.SERVER_URL + "/Get_SchoolStatus", lPostData);

                    resp = controller.parseRespXml(showmsg, "Status");
                } catch (Exception e) {
                    Log.i("NDPS-SchRunStatus", e.toString());
                }
                return resp;
            }

            @Override
            protected void onPostExecute(String res) {
                try {
                    TaskEvent = null;
                    adate.clear();
                    astatus.clear();
                    Events.clear();
                    // On an empty result the existing table rows are kept, and only the progress
                    // dialog is closed.
                    if (!res.equals("")) {
                        // each record is "date#status#eventFlag", records separated by ';'
                        String[] myres = res.split(";");
                        for (int i = 0; i < myres.length; i++) {
                            // For example "a#b#1" gives three fields. A record with fewer than
                            // three fields throws, and the outer catch closes the dialog, which
                            // leaves the lists partly filled and the table not redrawn.
                            String[] fields = myres[i].split("#");
                            adate.add(fields[0]);
                            astatus.add(fields[1]);
                            Events.add(fields[2]);
                        }

                        // Without a table view there is nothing to draw into, so only the dialog
                        // is closed.
                        if (tl == null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        } else {

                            // Clearing first means each press of Show replaces the previous table
                            // instead of appending to it.
                            tl.removeAllViews();

                            TableRow rh = new TableRow(getActivity());
                            TextView th = new TextView(getActivity());

                            th.setText("Date");
                            th.setGravity(Gravity.CENTER);
                            th.setTypeface(null, Typeface.BOLD);
                            th.setTextSize(18);
                            th.setPadding(0, 10, 0, 10);
                            th.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));

                            rh.addView(th);


                            TextView th1 = new TextView(getActivity());

                            th1.setText("Event");
                            th1.setGravity(Gravity.CENTER);
                            th1.setTextSize(18);
                            th1.setPadding(0, 10, 0, 10);
                            th1.setTypeface(null, Typeface.BOLD);
                            th1.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));

                            rh.addView(th1);

                            tl.addView(rh, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                            // Walks the parallel lists by index; a record such as "x#y#0" is
                            // parsed but gets no row, because its flag is not "1".
                            for (int i = 0; i < adate.size(); i++) {
                                if (Events.get(i).equals("1")) {
                                    TableRow tr = new TableRow(getActivity());
                                    tr.setBackgroundResource(R.drawable.row_border);

                                    TextView tvDate = new TextView(getActivity());
                                    tvDate.setText(adate.get(i));
                                    tvDate.setGravity(Gravity.CENTER);
                                    tvDate.setTextSize(15);
                                    tvDate.setPadding(0, 10, 0, 10);
                                    tvDate.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
                                    tr.addView(tvDate);

                                    TextView tvStatus = new TextView(getActivity());
                                    // The Event column shows the middle field of each record,
                                    // stored in astatus.
                                    tvStatus.setText(astatus.get(i));
                                    tvStatus.setGravity(Gravity.CENTER);
                                    tvStatus.setTextSize(15);
                                    tvStatus.setPadding(0, 10, 0, 10);
                                    tvStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
                                    tr.addView(tvStatus);
                                    tvStatus.setTextColor(Color.parseColor("#FF052E97"));
                                    tvDate.setTextColor(Color.parseColor("#FF052E97"));
                                    tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

                                }
                            }
                            if (progressDialog != null)
                                progressDialog.dismiss();

                        }

                    } else if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }

            }
        };

        // The cast passes null as the whole varargs array, and doInBackground ignores its
        // parameters.
        TaskEvent.execute((Void[]) null);
    }
}

/*
 * Shows the current member's library ledger as a table. On view creation it posts the member's
 * session, company, class, section and user IDs to the ledger endpoint through the shared Volley
 * queue under the tag "Book", and shows a blocking progress dialog while it waits. The success
 * listener copies each record into eight parallel lists, then rebuilds the table with a header row
 * and one row per record, colouring rows by return flag and overdue date. Each row's "View" cell
 * opens BookDetails with that record's fields. Destroying the view cancels any request still
 * pending under the same tag and dismisses the dialog.
 */
package com.taltalio.library;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryLedger extends Fragment
{
    Controller controller;
    View view;
    TableLayout TblBook;
    ProgressDialog progressDialog;
    /**
     * Static, so the endpoint is built once from Config.SERVER_URL_JSON when the class loads and
     * is shared by every instance.
     */
    private static String URL =Config.SERVER_URL_JSON + "/Get_MemberLedgerList";
    String JSONStatus;
    JSONArray StudentArray;
    /**
     * These eight lists are parallel: index i in each holds one field of the i-th record of the
     * last successful response. They must be cleared and filled together, because the row click
     * handler looks up all eight at the same index.
     */
    ArrayList<String> BookTittle=new ArrayList<String>();
    ArrayList<String> BookAuther=new ArrayList<String>();
    ArrayList<String> BookACCNo=new ArrayList<String>();
    ArrayList<String> IssueDate=new ArrayList<String>();
    ArrayList<String> DueDate=new ArrayList<String>();
    ArrayList<String> IsReturne=new ArrayList<String>();
    ArrayList<String> IsLost=new ArrayList<String>();
    ArrayList<String> ReturnDate=new ArrayList<String>();

    String GetCurrentDate;
    SimpleDateFormat dateFormat ;
    /**
     * today is set once per view creation and compared against every row; due is overwritten with
     * each row's parsed due date while the table is built.
     */
    Date today = null;
    Date due = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        view=null;
        try
        {
            view =  inflater.inflate(R.layout.fragment_libraryledger, container, false);
            controller=(Controller) getActivity().getApplicationContext();
            TblBook=(TableLayout)view.findViewById(R.id.tbl_library);
            // The same pattern is used to parse the server's IssueDate and DueDate strings: a
            // two-digit day, an English three-letter month abbreviation and a four-digit year,
            // with Locale.US fixing the month names.
            dateFormat=new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            // Formatting now and parsing it back drops the time of day, so today is midnight.
            // Comparisons are therefore whole-day: a due date equal to today is not after it, and
            // a row only turns red from the following day.
            GetCurrentDate= new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date());
             today = dateFormat.parse(GetCurrentDate);
            // If anything above throws, the exception is only logged, no request is sent, and the
            // view (null if inflation failed) is returned.
            GetBookList();
        }
        catch (Exception e)
        {
            Log.i("TEHIS",e.toString());
        }
        return view;
    }
    @Override
    public void onDestroyView()
    {
        // the answer to this view's request is of no use once the view is gone
        AppJsonClass.getInstance(getContext()).cancelPendingRequests("Book");
        // Dismissing here keeps the dialog from outliving the fragment's window when the view is
        // torn down before a response arrives.
        if(progressDialog!=null)
            progressDialog.dismiss();
        super.onDestroyView();
    }
    private void GetBookList()
    {
        // The dialog is not cancelable, so it stays up until one of the listener branches below
        // dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait..."); // Setting Message
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // A POST whose form body comes from getParams; the listeners run once the queue delivers
        // the response or error.
        StringRequest req = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Log.d("TAG", "Response: " + response);
                        JSONObject jObj;
                        try
                        {
                            jObj = new JSONObject(response);
                            // The Message value picks the branch, compared ignoring case. "No
                            // Record Found." and any other unrecognised message both hide the
                            // table with a toast; only "Success" reads Data. A missing Message key
                            // throws JSONException, which is handled further down.
                            JSONStatus = jObj.getString("Message");
                            if(JSONStatus.equalsIgnoreCase("No Record Found."))
                            {
                                if(progressDialog!=null)
                                    progressDialog.dismiss();
                                Toast.makeText(getContext(), "No record found.", Toast.LENGTH_SHORT).show();
                                TblBook.setVisibility(View.GONE);
                            }
                            else if(JSONStatus.equalsIgnoreCase("Success"))
                            {
                                // getJSONArray and each getString throw JSONException if a key is
                                // absent. If a later record lacks a field, the lists are left
                                // partly filled and the table is not rebuilt.
                                JSONArray dataArray = jObj.getJSONArray("Data");
                                // Clearing first keeps records from an earlier response from being
                                // appended to this one.
                                BookTittle.clear();
                                BookAuther.clear();
                                BookACCNo.clear();
                                IssueDate.clear();
                                DueDate.clear();
                                IsReturne.clear();
                                IsLost.clear();
                                ReturnDate.clear();
                                // For example, a Data array of three objects leaves exactly three
                                // entries in each of the eight lists.
                                for (int i = 0; i < dataArray.length(); i++)
                                {
                                    JSONObject jo = dataArray.getJSONObject(i);
                                    BookTittle.add(jo.getString("Titlename"));
                                    BookAuther.add(jo.getString("AutherName"));
                                    BookACCNo.add(jo.getString("AccNo"));
                                    IssueDate.add(jo.getString("IssueDate"));
                                    DueDate.add(jo.getString("DueDate"));
                                    IsReturne.add(jo.getString("IsReturn"));
                                    IsLost.add(jo.getString("IsLost"));
                                    ReturnDate.add(jo.getString("ReturnDate"));
                                }
                                TblBook.setVisibility(View.VISIBLE);
                                    if(!JSONStatus.equalsIgnoreCase(""))
                                    {
                                        if(TblBook==null)
                                        {
                                            return;
                                        }
                                        // Removes every existing row, including the old header, so
                                        // a fresh response does not stack on top of the previous
                                        // table.
                                        TblBook.removeAllViews();
                                        TableRow row = new TableRow(getActivity());
                                        // Width 0 with weights lets the columns share the row by
                                        // weight. The three data columns get weight 1 and the link
                                        // column 0.5, out of 3.5 in total, so each data column is
                                        // about 28.6% of the width and the link column about
                                        // 14.3%.
                                        TableRow.LayoutParams lp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1);
                                        TableRow.LayoutParams lp1 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 0.5f);
                                        TextView textView1 = new TextView(getActivity());
                                        textView1.setText("Acc No.");
                                        textView1.setGravity(Gravity.CENTER);
                                        textView1.setTypeface(null, Typeface.BOLD);
                                        textView1.setTextSize(16);
                                        textView1.setTextColor(Color.parseColor("#000000"));
                                        textView1.setPadding(0, 10, 0, 10);
                                        textView1.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
                                        row.addView(textView1, lp);
                                        TextView textView2 = new TextView(getActivity());
                                        textView2.setText("Issue Date");
                                        textView2.setGravity(Gravity.CENTER);
                                        textView2.setTextSize(16);
                                        textView2.setTextColor(Color.parseColor("#000000"));
                                        textView2.setPadding(0, 10, 0, 10);
                                        textView2.setTypeface(null, Typeface.BOLD);
                                        textView2.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
                                        row.addView(textView2, lp);
                                        TextView textView3 = new TextView(getActivity());
                                        textView3.setText("Due Date");
                                        textView3.setGravity(Gravity.CENTER);
                                        textView3.setTextSize(16);
                                        textView3.setTextColor(Color.parseColor("#000000"));
                                        textView3.setPadding(0, 10, 0, 10);
                                        textView3.setTypeface(null, Typeface.BOLD);
                                        textView3.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
                                        row.addView(textView3, lp);
                                        // The fourth header cell is left blank; it sits above each
                                        // row's narrower "View" link cell.
                                        TextView textView = new TextView(getActivity());
                                        textView.setText("");
                                        textView.setGravity(Gravity.CENTER);
                                        textView.setTextSize(16);
                                        textView.setTextColor(Color.parseColor("#000000"));
                                        textView.setPadding(0, 10, 0, 10);
                                        textView.setTypeface(null, Typeface.BOLD);
                                        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
                                        row.addView(textView, lp1);
                                        TblBook.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

                                        // Row i of the table body shows entry i of BookACCNo,
                                        // IssueDate and DueDate, plus a "View" link, in the same
                                        // column order as the header.
                                        for (int i = 0; i < BookACCNo.size(); i++) {
                                            TableRow row1 = new TableRow(getActivity());
                                            TextView textView4 = new TextView(getActivity());
                                            textView4.setText(BookACCNo.get(i));
                                            textView4.setGravity(Gravity.CENTER);
                                            textView4.setTextColor(Color.parseColor("#393939"));
                                            textView4.setTextSize(13);
                                            textView4.setPadding(0, 10, 0, 10);
                                            textView4.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
                                            row1.addView(textView4, lp);
                                            TextView textView5 = new TextView(getActivity());
                                            textView5.setText(IssueDate.get(i));
                                            textView5.setGravity(Gravity.CENTER);
                                            textView5.setTextColor(Color.parseColor("#393939"));
                                            textView5.setTextSize(13);
                                            textView5.setPadding(0, 10, 0, 10);
                                            textView5.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
                                            row1.addView(textView5, lp);
                                            TextView textView6 = new TextView(getActivity());
                                            textView6.setText(DueDate.get(i));
                                            textView6.setGravity(Gravity.CENTER);
                                            textView6.setTextColor(Color.parseColor("#393939"));
                                            textView6.setTextSize(13);
                                            textView6.setPadding(0, 10, 0, 10);
                                            textView6.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
                                            row1.addView(textView6, lp);
                                            TextView textView7 = new TextView(getActivity());
                                            textView7.setText("View");
                                            textView7.setGravity(Gravity.CENTER);
                                            textView7.setTextColor(Color.parseColor("#393939"));
                                            textView7.setTextSize(13);
                                            textView7.setPadding(0, 10, 0, 10);
                                            textView7.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_border));
                                            row1.addView(textView7, lp1);
                                            // An IsReturn value of exactly the string "0" turns
                                            // all four cells sky blue. The comparison is case- and
                                            // whitespace-sensitive.
                                            if(IsReturne.get(i).equals("0"))
                                            {
                                                textView6.setTextColor(getResources().getColor(R.color.SkyBlue));
                                                textView7.setTextColor(getResources().getColor(R.color.SkyBlue));
                                                textView4.setTextColor(getResources().getColor(R.color.SkyBlue));
                                                textView5.setTextColor(getResources().getColor(R.color.SkyBlue));
                                            }

                                            // parse throws ParseException when a DueDate does not
                                            // match the pattern. That stops the loop with the
                                            // earlier rows already added, and the catch below
                                            // shows "Server error...".
                                            due = dateFormat.parse(DueDate.get(i));
                                            // This check runs after the blue one, so an overdue
                                            // row ends up red whatever its IsReturn value.
                                            if(today.after(due))
                                            {
                                                textView6.setTextColor(getResources().getColor(R.color.Red));
                                                textView7.setTextColor(getResources().getColor(R.color.Red));
                                                textView4.setTextColor(getResources().getColor(R.color.Red));
                                                textView5.setTextColor(getResources().getColor(R.color.Red));
                                            }
                                            // Only the "View" cell is clickable; the other cells
                                            // in the row have no listener.
                                            textView7.setOnClickListener(new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    // The clicked view is the "View" cell, so its parent
                                                    // is the row. The position is found when the click
                                                    // happens, not captured from i. For example, the
                                                    // third child of the table (index 2) gives pos 1,
                                                    // which is the second record.
                                                    TableRow tr = (TableRow) v.getParent();
                                                    // the first table row is the header
                                                    int pos = TblBook.indexOfChild(tr) - 1;

                                                    // All eight fields of the record are passed as
                                                    // string extras under these keys for BookDetails to
                                                    // read.
                                                    Intent intent = new Intent( getActivity(),BookDetails.class);
                                                    intent.putExtra("TITLE",BookTittle.get(pos));
                                                    intent.putExtra("AUTHER",BookAuther.get(pos));
                                                    intent.putExtra("IDATE",IssueDate.get(pos));
                                                    intent.putExtra("DDATE",DueDate.get(pos));
                                                    intent.putExtra("RDATE",ReturnDate.get(pos));
                                                    intent.putExtra("ACCNO",BookACCNo.get(pos));
                                                    intent.putExtra("ISRETURN",IsReturne.get(pos));
                                                    intent.putExtra("ISLOST",IsLost.get(pos));
                                                    startActivity(intent);
                                                }
                                            });
                                            // Rows are appended in list order, so a row's index in
                                            // the table stays one more than its record index, as
                                            // long as nothing else is inserted.
                                            TblBook.addView(row1, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                                        }
                                         if(progressDialog!=null)
                                            progressDialog.dismiss();
                                    }
                                    if(progressDialog!=null)
                                        progressDialog.dismiss();
                            }
                            else
                            {
                                if(progressDialog!=null)
                                    progressDialog.dismiss();
                                Toast.makeText(getContext(), "No record found.", Toast.LENGTH_SHORT).show();
                                TblBook.setVisibility(View.GONE);
                            }
                        }
                        catch (JSONException e)
                        {
                            // A malformed body or missing key ends here. The toast reports a
                            // server error, and the table keeps whatever it showed before this
                            // response.
                            e.printStackTrace();
                            Toast.makeText(getContext(), "Server error...", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();

                        }catch (ParseException e) {
                            // Reached only when a DueDate cannot be parsed; the rows built before
                            // the failing one stay visible.
                            e.printStackTrace();
                            Toast.makeText(getContext(), "Server error...", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Volley calls this for transport failures and error HTTP statuses; the user sees
                // a generic network message and the dialog is closed.
                Log.e("TAG", "Login Error: " + error.getMessage());
                Toast.makeText(getContext(), "Network error...", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        })
        {
            // Volley calls this when it builds the request body. Each ID is read from the
            // Controller application object at that moment, using the fragment's context.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("SessionID", controller.getcurrentsession(getContext()));
                params.put("CompanyID", controller.getCompanyID(getContext()));
                params.put("ClassID", controller.getcurrentclassid(getContext()));
                params.put("SectionID", controller.getcurrentsectionid(getContext()));
                params.put("StudentID", controller.getuserID(getContext()));
                return params;
            }
        };
        // Adding request to request queue
        AppJsonClass.getInstance(getContext()).addToRequestQueue(req,"Book");
    }
}

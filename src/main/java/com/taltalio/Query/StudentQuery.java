/*
 * Lists the student's queries from the local database, with a floating button that opens
 * StudentNewQuery and a row click that opens StudentQueryDetails for that row. onCreateView builds
 * the view, loads a cursor from DataHelper.queueStudentQuery and hands it to a SimpleCursorAdapter
 * whose binder overrides one column. The fragment keeps the helper and the cursor open until
 * onDestroy closes them.
 */
package com.taltalio.Query;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltalio.Controller;
import com.taltalio.R;
import com.taltalio.worker.DataHelper;

public class StudentQuery extends Fragment {
    DataHelper db;
    SimpleCursorAdapter listAdapter;
    /**
     * Cursor behind the list adapter; it has to stay open while the list shows it, and is closed
     * only in onDestroy or before a new query replaces it.
     */
    Cursor chknoofquery;
    ListView lv;

    private Controller aController = null;
    private static String tag = "APP --- StudentQuery";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = null;
        // A failure while building the view is logged and the method still returns v: null if
        // inflation itself failed, otherwise a partly wired view.
        try
        {
            v= inflater.inflate(R.layout.activity_studentquery, container, false);
            aController = (Controller) getActivity().getApplicationContext();
            db = new DataHelper(getActivity());

            // Being offline only shows an alert; the local query list is still loaded below.
            if (!aController.isConnectingToInternet()) {
                aController.showAlertDialog(getActivity(), "Internet Connection Error","Please connect to working Internet connection", false);
            }

            // Closing the earlier cursor first keeps a re-created view from leaking the one it
            // replaced.
            if (chknoofquery != null)
                chknoofquery.close();
            chknoofquery = db.queueStudentQuery();

            if (chknoofquery.getCount() == 0) {
                Toast.makeText(getActivity(), "No Queries...",
                        Toast.LENGTH_LONG).show();
            }

            lv = (ListView) v.findViewById(android.R.id.list);

            FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), StudentNewQuery.class);
                    startActivity(i);
                }
            });

            // Maps subject, datetime and _id onto the three row TextViews; SimpleCursorAdapter
            // also needs an _id column, whose value becomes the item id on row clicks.
            String[] from = new String[]{"subject", "datetime", "_id"};
            int[] to = new int[]{R.id.label, R.id.lab, R.id.count};

            // Flag 0 registers no content observer, so the list does not refresh itself when the
            // table changes.
            listAdapter = new SimpleCursorAdapter(getActivity(),
                    R.layout.query_row, chknoofquery, from, to, 0);
            listAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

                public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {

                    // The count label shows "(2)" when column 5 is non-empty
                    if (aView.getId() == R.id.count) {
                        // Column 5 is read by index from the queueStudentQuery row, so that
                        // query's column order must stay as it is.
                        if (aCursor.getString(5).equals("")) {
                            TextView count = (TextView) aView.findViewById(R.id.count);
                            count.setText("");
                        } else {
                            TextView count = (TextView) aView.findViewById(R.id.count);
                            count.setText("(2)");
                        }
                        return true; //true because the data was bound to the view
                    }
                    // Returning false lets the adapter bind subject and datetime as plain text.
                    return false;
                }
            });
            
            lv.setAdapter(listAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view,
                                        int position, long id) {
                    Log.v("onItemClick", "item clicked " + position);

                    Intent i = new Intent(getActivity(), StudentQueryDetails.class);
                    // This id is the row's _id value; StudentQueryDetails reads it back with
                    // getLong("id") to load that query.
                    i.putExtra("id", id);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                }

            });
        }
        catch(Exception ex)
        {
            Log.i(tag, ex.toString());
        }
        return v;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try
        {
            // Each guard skips a member that was never set when onCreateView failed early.
            if (db != null)
                db.close();

            if (chknoofquery != null)
                chknoofquery.close();
        }
        catch(Exception ex)
        {
            Log.i(tag, ex.toString());
        }
    }
}

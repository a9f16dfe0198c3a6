/*
 * Lists stored alerts of type "Behaviour" using the query_row layout and opens
 * BehaviourDetailActivity for a tapped row. onCreateView opens DataHelper and queries the alerts
 * into a cursor that stays open while the fragment lives. A SimpleCursorAdapter binds that cursor,
 * and its binder turns the img column into a drawable. The clicked row's database id is passed to
 * the detail screen, and onDestroy closes both the cursor and the helper.
 */
package com.taltalio.alert;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.taltalio.Controller;
import com.taltalio.R;
import com.taltalio.worker.DataHelper;

public class BehaviourFragment extends ListFragment {

    public ListView inboxlv;
    /**
     * Kept open while the adapter reads from it. It is closed before a new query and in onDestroy.
     */
    public Cursor chknoofmsg;
    public SimpleCursorAdapter listAdapter;
    DataHelper db;
    Controller aController;
    private static String tag = "SCH---BehaviourFragment";

    public BehaviourFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView= null;
        try {
            rootView = inflater.inflate(R.layout.fragment_inbox, container, false);

            db = new DataHelper(getActivity());
            if (db == null)
                db = new DataHelper(getActivity());
            // Closes a cursor left from an earlier view creation on this instance before replacing
            // it.
            if (chknoofmsg != null)
                chknoofmsg.close();
            chknoofmsg = db.queueAlertMsgs("Behaviour");
            inboxlv = (ListView) rootView.findViewById(android.R.id.list);
            // An empty result still gets an adapter, so the toast is the only sign that there are
            // no rows.
            if (chknoofmsg.getCount() == 0)
                Toast.makeText(getActivity(), "No Records!!!",
                        Toast.LENGTH_LONG).show();
            // Columns map in order to views: img to the icon, then faculty and alertdt to the two
            // text labels.
            String[] from = new String[]{"img", "faculty", "alertdt"};
            int[] to = new int[]{R.id.alert_icon, R.id.label, R.id.lab};
            listAdapter = new SimpleCursorAdapter(getActivity(),
                    R.layout.query_row, chknoofmsg, from, to, 0);
            listAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                public boolean setViewValue(View view, Cursor cursor,
                                            int columnIndex) {

                    // Returning false for other views lets the adapter set their text itself.
                    if (view.getId() != R.id.alert_icon) {
                        return false;
                    }
                    String val = cursor.getString(columnIndex);
                    int res_id = R.drawable.error_icon;
                    // Matching is case-insensitive, and an unlisted value keeps the error icon.
                    // This table uses ic_atten and birthdayblk where the attendance list uses
                    // other drawables.
                    switch (val.toLowerCase()) {
                        case "exam":
                            res_id = R.drawable.ic_exam;
                            break;
                        case "behaviour":
                            res_id = R.drawable.behv;
                            break;
                        case "attendance status":
                            res_id = R.drawable.ic_atten;
                            break;
                        case "result":
                            res_id = R.drawable.ic_result;
                            break;
                        case "birthday":
                            res_id = R.drawable.birthdayblk;
                            break;
                    }
                    ImageView iv = (ImageView) view;
                    iv.setImageResource(res_id);
                    return true;

                }
            });
            inboxlv.setAdapter(listAdapter);

        } catch (Exception e) {
            Log.i(tag, e.toString());

        }
        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.v("onItemClick", "item clicked " + position);
        Intent i = new Intent(getActivity(), BehaviourDetailActivity.class);
        // With a cursor adapter, id is the row's _id value, which the detail screen queries by.
        i.putExtra("id", id);
        startActivity(i);
        // Applies the slide animation right after starting the detail screen.
        getActivity().overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (db != null)
                db.close();
            if (chknoofmsg != null)
                chknoofmsg.close();
        } catch (Exception iex) {
            // Errors while closing are only logged, so destruction always completes.
            Log.e(tag, "> " + iex.getMessage());
        }
    }
}

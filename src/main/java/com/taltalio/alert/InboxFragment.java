/*
 * Shows stored alerts as a list. onCreateView opens the database, asks alerts() for a cursor and
 * binds its img, faculty and alertdt columns to each row, turning the img text into an icon.
 * Subclasses change only alerts(), so every list shares the binding and tap handling. The cursor
 * stays open for the adapter until onDestroy closes it with the database. The id a tap receives is
 * the alert's _id, because SimpleCursorAdapter takes item ids from the _id column.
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

import com.taltalio.R;
import com.taltalio.worker.DataHelper;

/**
 * Every stored alert, newest first, with an icon by type; a tap opens the alert in
 * BdayDetailActivity. The other alert lists override alerts() to pick their type.
 */
public class InboxFragment extends ListFragment {

    /**
     * The cursor the adapter reads; it must stay open as long as the list is shown.
     */
    Cursor chknoofmsg;
    SimpleCursorAdapter listAdapter;
    DataHelper db;
    private static String tag = "SCH---InboxFragment";

    public InboxFragment() {
    }

    protected Cursor alerts(DataHelper db) {
        return db.queueAllAlertMsgs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        try {
            rootView = inflater.inflate(R.layout.fragment_inbox, container, false);
            db = new DataHelper(getActivity());
            // If the view is rebuilt, the previous cursor is closed before a new one replaces it.
            if (chknoofmsg != null)
                chknoofmsg.close();
            // Both DataHelper list queries select _id, img, faculty and alertdt, which is exactly
            // what the adapter below needs.
            chknoofmsg = alerts(db);
            // An empty result still gets an adapter, so the list is simply blank after the toast.
            if (chknoofmsg.getCount() == 0)
                Toast.makeText(getActivity(), "No Records!!!", Toast.LENGTH_LONG).show();
            // Columns map by position: img goes to the icon, faculty (the alert's short title) to
            // the label, and alertdt to the second text.
            String[] from = new String[]{"img", "faculty", "alertdt"};
            int[] to = new int[]{R.id.alert_icon, R.id.label, R.id.lab};
            // Flag 0 turns off automatic requery and content observing, so new or deleted alerts
            // show only when the view is created again.
            listAdapter = new SimpleCursorAdapter(getActivity(), R.layout.inbox_row, chknoofmsg, from, to, 0);
            listAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                    // Returning false lets the adapter bind the text columns its default way; only
                    // the icon is handled here.
                    if (view.getId() != R.id.alert_icon) {
                        return false;
                    }
                    // Any img value not listed below keeps the error icon.
                    int res_id = R.drawable.error_icon;
                    // Matching ignores case, so "Attendance Status" and "attendance status" both
                    // pick the attendance icon.
                    switch (cursor.getString(columnIndex).toLowerCase()) {
                        case "exam":
                            res_id = R.drawable.ic_exam;
                            break;
                        case "behaviour":
                            res_id = R.drawable.behv;
                            break;
                        case "attendance status":
                            res_id = R.drawable.attendenceblck;
                            break;
                        case "result":
                            res_id = R.drawable.ic_result;
                            break;
                        case "birthday":
                            res_id = R.drawable.ic_birthday;
                            break;
                    }
                    ((ImageView) view).setImageResource(res_id);
                    // True tells the adapter that the icon is already bound.
                    return true;
                }
            });
            setListAdapter(listAdapter);
        } catch (Exception e) {
            Log.i(tag, e.toString());
        }
        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent i = new Intent(getActivity(), BdayDetailActivity.class);
        // The clicked row's _id, passed as a long extra.
        i.putExtra("id", id);
        startActivity(i);
        // Called right after startActivity so the slide animations replace the default transition.
        getActivity().overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Either field may still be null if onCreateView threw before setting it.
            if (db != null)
                db.close();
            if (chknoofmsg != null)
                chknoofmsg.close();
        } catch (Exception iex) {
            Log.e(tag, "> " + iex.getMessage());
        }
    }
}

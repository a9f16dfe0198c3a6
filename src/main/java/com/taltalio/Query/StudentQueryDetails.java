/*
 * Shows one stored query and its reply as a short conversation, chosen by the row id passed in the
 * "id" extra. onCreate reads the row through DataHelper.getQueryDetails, copies its fields into
 * static strings and fills an AwesomeAdapter-backed list. The text box and send button are hidden,
 * and sendMessage appends typed text through addNewMessage to the same list the adapter shows.
 */
package com.taltalio.Query;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltalio.HomeActivity;
import com.taltalio.R;
import com.taltalio.worker.AwesomeAdapter;
import com.taltalio.worker.DataHelper;
import com.taltalio.worker.Message;

import java.util.ArrayList;
import java.util.Random;

public class StudentQueryDetails extends AppCompatActivity {
    AwesomeAdapter adapter;
    ListView lv;
    TextView stuname;
    EditText text;
    DataHelper db;
    Button send;
    static Random rand = new Random();
    ArrayList<Message> messages;
    /**
     * Static, so when the intent carries no extras the id of the last opened query is reused.
     */
    static long id = 0;
    static String tag = "APP--StudentQueryDetails";
    /**
     * Static fields shared by all instances; if the query returns no rows they keep the values of
     * the previously shown query.
     */
    static String stuid, qfid, query, reply, subjectname;
    String localTime;
    AsyncTask<Void, Void, String> mSendReply;
    static ProgressDialog sendmsg;
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try
        {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.fragment_faculty_query_details);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                id = extras.getLong("id");
            }

            db = new DataHelper(this);
            // The row's values are read by fixed index into stuid, qfid, query, reply and
            // subjectname, so the column order of getQueryDetails must stay as it is.
            Cursor c = db.getQueryDetails(id);

            if (c.getCount() != 0) {
                c.moveToFirst();
                stuid = c.getString(3);
                qfid = c.getString(7);
                query = c.getString(6);
                reply = c.getString(8);
                subjectname = c.getString(4);
            }
            c.close();
            lv = (ListView) findViewById(R.id.list);
            text = (EditText) findViewById(R.id.text);
            send = (Button) findViewById(R.id.send);
            stuname = (TextView) findViewById(R.id.stuname);
            stuname.setText(subjectname);
            text.setVisibility(View.INVISIBLE);
            send.setVisibility(View.INVISIBLE);

            messages = new ArrayList<Message>();
            // The query is always the first message; the reply follows with the opposite flag only
            // when it is not empty.
            messages.add(new Message(query, false));

            if (!reply.equals("")) {
                messages.add(new Message(reply, true));
            }

            adapter = new AwesomeAdapter(this, messages);
            lv.setAdapter(adapter);
        }
        catch(Exception ex)
        {
            Log.i(tag,ex.toString());
        }

    }

    public void sendMessage(View v) {
        try
        {
            // Trimmed text is appended only if something remains; input that is only whitespace
            // leaves the field untouched.
            String s = text.getText().toString().trim();
            if (s.length() > 0) {
                text.setText("");

            addNewMessage(new Message(s, true));

            }
        }
        catch(Exception ex)
        {
            Log.i(tag,ex.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.faculty_query, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button returns to the home screen
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent i=new Intent(this,HomeActivity.class);
            // CLEAR_TOP returns to an existing HomeActivity instead of stacking a new one; the
            // "position" extra is passed as the string "2".
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("position", "2");
            startActivity(i);
            return (true);
        }
        return super.onOptionsItemSelected(item);
    }

    void addNewMessage(Message m) {
        try
        {
            messages.add(m);
            adapter.notifyDataSetChanged();
            // Scrolling to the last index keeps the newly added message in view.
            lv.setSelection(messages.size() - 1);
        }
        catch(Exception ex)
        {
            Log.i(tag,ex.toString());
        }
    }

}

/*
 * Shows one stored alert, picked by the row id in the "id" extra, and lets the user delete it.
 * onCreate opens DataHelper, reads the first matching row into the date, subject and message
 * views, and onDestroy closes the helper. Deleting or pressing home returns to HomeActivity with
 * position "8".
 */
package com.taltalio.alert;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.taltalio.HomeActivity;
import com.taltalio.R;
import com.taltalio.worker.DataHelper;

public class AttendanceDetailActivity extends AppCompatActivity {
	TextView dt, sub, message;
	String type, msg, subj, date;
	/**
	 * Stays 0 when no extras arrive, and 0 also blocks the delete action.
	 */
	long msgid = 0;
	DataHelper db;
	private String tag = "SCH-- AttendanceDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_inbox_detail);
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				msgid = bundle.getLong("id");
			}
			dt = (TextView) findViewById(R.id.date);
			sub = (TextView) findViewById(R.id.subj);
			message = (TextView) findViewById(R.id.msg);

			if (db == null)
                db = new DataHelper(this);
            // Columns are read by position: 1 is subject, 3 date, 4 type, 5 message. With no
            // matching row the fields stay null and the views show empty text.
            Cursor c = db.queueAlertMsgs(msgid);
            if (c.getCount() != 0) {
                c.moveToFirst();
                date = c.getString(3);
				type = c.getString(4);
				subj = c.getString(1);
				msg = c.getString(5);
            }
			c.close();
			dt.setText(date);
			sub.setText(subj);
			message.setText(msg);
		} catch (Exception e) {
			Log.i(tag, e.toString());
		}
	}

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.inbox_detail, menu);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				intent = new Intent(this, HomeActivity.class);
				// CLEAR_TOP brings back an existing HomeActivity in the task and removes the
				// screens above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("position", "8");
				startActivity(intent);
				return true;

			case R.id.del:
			// If this guard fails, the case ends without returning, and control reaches the
			// superclass handler.
			if (msgid != 0 && db != null) {
				db.delAlert(msgid);
				intent = new Intent(this, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("position", "8");
				startActivity(intent);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (db != null)
			db.close();
	}
	
}

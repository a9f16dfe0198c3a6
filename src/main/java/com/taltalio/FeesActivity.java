/*
 * Lists the alerts whose type is "Fees", matched without regard to case, newest first, through the
 * shared inbox list.
 */
package com.taltalio;

import android.database.Cursor;

import com.taltalio.alert.InboxFragment;
import com.taltalio.worker.DataHelper;

/**
 * The "Fees" alerts.
 */
public class FeesActivity extends InboxFragment {

    @Override
    protected Cursor alerts(DataHelper db) {
        return db.queueAlertMsgs("Fees");
    }
}

/*
 * Narrows the shared inbox list to alerts of type "Birthday", matched without regard to case,
 * newest first.
 */
package com.taltalio.alert;

import android.database.Cursor;

import com.taltalio.worker.DataHelper;

/**
 * The "Birthday" alerts.
 */
public class BirthdayFragment extends InboxFragment {

    @Override
    protected Cursor alerts(DataHelper db) {
        return db.queueAlertMsgs("Birthday");
    }
}

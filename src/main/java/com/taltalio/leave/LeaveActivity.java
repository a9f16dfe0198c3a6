package com.taltalio.leave;

import android.database.Cursor;

import com.taltalio.alert.InboxFragment;
import com.taltalio.worker.DataHelper;

/**
 * The leave requests that reached the teacher: the "LeaveAlert" alerts of the push service.
 */
public class LeaveActivity extends InboxFragment {

    @Override
    protected Cursor alerts(DataHelper db) {
        return db.queueAlertMsgs("LeaveAlert");
    }
}

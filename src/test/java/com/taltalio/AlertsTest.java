/*
 * Robolectric tests that store alerts through push payloads, log in, open the home screen and
 * drive the alert lists by drawer position. They check counts, row order, icons and the detail
 * screen each row opens. The helpers fetch a drawer item's list, read a row's label, and tap a
 * row, checking the started intent's target before building that activity from the same intent.
 * Deletes are checked by reopening the list, because each list reads the database only when its
 * view is created.
 */
package com.taltalio;

import static com.taltalio.PushTest.firebase;
import static com.taltalio.PushTest.payload;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltalio.alert.AttendanceDetailActivity;
import com.taltalio.alert.BdayDetailActivity;
import com.taltalio.alert.BehaviourDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 4, 10, 17, 18, 19 and 25: the alert lists and their detail screens. */
public class AlertsTest extends AppTestCase {

    /**
     * Each call opens the drawer item anew, so the list reflects the database at that moment.
     */
    private static ListView list(HomeActivity home, int position) {
        return ((ListFragment) openDrawerItem(home, position)).getListView();
    }

    /**
     * Builds a fresh row from the adapter instead of reading a laid-out child, so it works before
     * layout.
     */
    private static String label(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.label)).getText().toString();
    }

    /** Taps a row and opens the screen its intent names. */
    private static <T extends Activity> T tap(HomeActivity home, ListView list, int row, Class<T> detail) {
        // Passes the adapter's item id, the alert's _id, as a real tap would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        // The fragment starts the detail through the home activity, so the intent comes from
        // home's record of started activities.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(detail.getName(), intent.getComponent().getClassName());
        // setup takes the detail through create, start and resume with the tapped intent, so it
        // receives the same extras a real tap gives.
        return Robolectric.buildActivity(detail, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void inboxListsEveryAlertNewestFirstAndDeletesFromTheDetail() throws Exception {
        // The exam alert is stored first, so in newest-first order the birthday alert is row 0 and
        // the exam alert is row 1.
        firebase(payload("Exam", "Half-yearly exams", "Exams start on Monday."));
        firebase(payload("Birthday", "Happy Birthday", "Many happy returns, Asha!"));
        logInStudent();
        HomeActivity home = openHome();
        ListView inbox = list(home, 0);
        assertEquals(2, inbox.getAdapter().getCount());
        assertEquals("Happy Birthday", label(inbox, 0));
        // Row 1's icon comes from the view binder, which must have picked the exam icon.
        ImageView icon = inbox.getAdapter().getView(1, null, inbox).findViewById(R.id.alert_icon);
        assertEquals(R.drawable.ic_exam, shadowOf(icon.getDrawable()).getCreatedFromResId());

        BdayDetailActivity detail = tap(home, inbox, 0, BdayDetailActivity.class);
        assertEquals("Happy Birthday", text(detail, R.id.subj));
        assertEquals("17-Dec-2026", text(detail, R.id.date));
        assertEquals("Many happy returns, Asha!", text(detail, R.id.msg));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_birthday).getVisibility());

        // Deleting is expected to start an activity whose "position" extra is "9", and the
        // reopened inbox then holds one alert.
        shadowOf(detail).clickMenuItem(R.id.del);
        assertEquals("9", shadowOf(detail).getNextStartedActivity().getStringExtra("position"));
        assertEquals(1, list(home, 0).getAdapter().getCount());
    }

    @Test
    public void eachAlertListShowsItsTypeAndOpensItsDetail() throws Exception {
        // The types arrive in mixed case ("attendance Status", "birthday"), and each list below
        // must still find its one alert.
        firebase(payload("attendance Status", "Absent today", "Asha was absent."));
        firebase(payload("birthday", "Birthday of Rohan", "Wish him well."));
        firebase(payload("Fees", "Fee reminder", "Last date 20-Dec."));
        firebase(payload("Behaviour", "Good conduct", "Helped a classmate."));
        firebase(payload("Exam", "Unit test", "Maths on Friday."));
        logInStudent();
        HomeActivity home = openHome();

        // For a student, drawer position 8 is the attendance list. Deleting its only alert leaves
        // it empty when it is reopened.
        ListView attendance = list(home, 8);
        assertEquals(1, attendance.getAdapter().getCount());
        AttendanceDetailActivity absent = tap(home, attendance, 0, AttendanceDetailActivity.class);
        assertEquals("Asha was absent.", text(absent, R.id.msg));
        shadowOf(absent).clickMenuItem(R.id.del);
        assertEquals(0, list(home, 8).getAdapter().getCount());

        ListView birthdays = list(home, 9);
        assertEquals("Birthday of Rohan", label(birthdays, 0));
        assertEquals("Wish him well.", text(tap(home, birthdays, 0, BdayDetailActivity.class), R.id.msg));

        ListView fees = list(home, 10);
        assertEquals(1, fees.getAdapter().getCount());
        assertEquals("Fee reminder", text(tap(home, fees, 0, BdayDetailActivity.class), R.id.subj));

        // The behaviour list holds only the one behaviour alert among the five stored.
        ListView behaviour = list(home, 16);
        assertEquals(1, behaviour.getAdapter().getCount());
        BehaviourDetailActivity conduct = tap(home, behaviour, 0, BehaviourDetailActivity.class);
        assertEquals("Helped a classmate.", text(conduct, R.id.msg));
        shadowOf(conduct).clickMenuItem(R.id.del);
        // Deleting here is expected to report position "16", the drawer index this list was opened
        // from.
        assertEquals("16", shadowOf(conduct).getNextStartedActivity().getStringExtra("position"));
    }

    @Test
    public void leaveRequestsReachTheTeacher() throws Exception {
        // The fees alert stored alongside must stay out of the teacher's list at position 3, which
        // has exactly one row.
        firebase(payload("LeaveAlert", "Leave request", "New Leave Request fromAsha Verma"));
        firebase(payload("Fees", "Fee reminder", "Last date 20-Dec."));
        logInFaculty();
        HomeActivity home = openHome();
        ListView requests = list(home, 3);
        assertEquals(1, requests.getAdapter().getCount());
        assertEquals("New Leave Request fromAsha Verma",
                text(tap(home, requests, 0, BdayDetailActivity.class), R.id.msg));
    }
}

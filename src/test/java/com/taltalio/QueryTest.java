/*
 * Drives the query screens end to end: a student writes a query and reads the teacher's reply, a
 * teacher answers a query pushed from a student, and an answer to a query the service does not
 * know is refused. Queries live under drawer item 2 of Home; new queries and replies arrive
 * through PushTest's firebase and payload helpers, and the list is then reread, its count column
 * empty for a lone query and "(2)" once an answer has joined it. Each detail screen is built from
 * the intent Home records when a row is tapped.
 */
package com.taltalio;

import static com.taltalio.PushTest.firebase;
import static com.taltalio.PushTest.payload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltalio.Query.FacultyQueryDetails;
import com.taltalio.Query.StudentNewQuery;
import com.taltalio.Query.StudentQueryDetails;
import com.taltalio.worker.DataHelper;

import org.apache.http.message.BasicNameValuePair;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 7 (a student's queries) and job 8 (a teacher's answers). */
public class QueryTest extends AppTestCase {

    private static ListView queries(HomeActivity home) {
        // Each call reopens drawer item 2, so the list is rebuilt and shows what was stored since
        // the previous call.
        return openDrawerItem(home, 2).getView().findViewById(android.R.id.list);
    }

    private static String row(ListView list, int row, int id) {
        // Asks the adapter for a fresh row view and reads one child's text, so the list need not
        // be laid out.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static String bubble(ListView conversation, int row) {
        return row(conversation, row, R.id.message_text);
    }

    @Test
    public void studentSendsAQueryAndSeesTheReply() throws Exception {
        logInStudent();
        HomeActivity home = openHome();
        // The add button sits outside the list fragment, so it is found from the root view.
        queries(home).getRootView().findViewById(R.id.fab).performClick();
        Intent newQuery = shadowOf(home).getNextStartedActivity();
        StudentNewQuery form = Robolectric.buildActivity(StudentNewQuery.class, newQuery).setup().get();
        // Waits until the form's static progress dialog pd has closed before using the form.
        waitFor(() -> !StudentNewQuery.pd.isShowing());

        EditText query = form.findViewById(R.id.query);
        form.findViewById(R.id.send).performClick();
        // Sending with an empty query puts the empty message on the field as its error.
        assertEquals(form.getString(R.string.empty), query.getError().toString());

        query.setText("When is the science fair?");
        form.findViewById(R.id.send).performClick();
        // The form finishes itself once the query is sent, then starts Home at position 2.
        waitFor(form::isFinishing);
        assertEquals("Sent Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("2", shadowOf(form).getNextStartedActivity().getStringExtra("position"));

        ListView list = queries(home);
        assertEquals("Science", row(list, 0, R.id.label));
        assertEquals("", row(list, 0, R.id.count));

        // Column 7 of the stored query is its QFID, which the reply must quote to be matched to
        // it.
        Cursor stored = new DataHelper(app()).getQueryDetails(list.getAdapter().getItemId(0));
        stored.moveToFirst();
        firebase(payload("ReplyToStudent", "Science", "On the 12th of December.", "QFID", stored.getString(7)));
        list = queries(home);
        assertEquals("(2)", row(list, 0, R.id.count));

        // Tapping the row starts StudentQueryDetails, whose first bubble is the student's query
        // and second the reply.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        StudentQueryDetails details = Robolectric.buildActivity(StudentQueryDetails.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView conversation = details.findViewById(R.id.list);
        assertEquals("When is the science fair?", bubble(conversation, 0));
        assertEquals("On the 12th of December.", bubble(conversation, 1));
    }

    @Test
    public void teacherRepliesToAStudentsQuery() throws Exception {
        // Kabir's query, sent from his own device
        String sent = app().parseSendMsgXml(app().postServices(app(), Config.SERVER_URL + "/Querytofaculty_TA",
                Arrays.asList(new BasicNameValuePair("EmpID", "201"), new BasicNameValuePair("StudentID", "103"),
                        new BasicNameValuePair("Query", "Is there a test on Monday?"))));
        // The query was first posted to the service as the student's device would post it; the
        // service's reply text holds the new QFID as its second space-separated word, and the push
        // quotes that id.
        firebase(payload("QueryToFaculty", "Mathematics", "Is there a test on Monday?", "EmpID", "201",
                "StudentID", "103", "QFID", sent.split(" ")[1], "SubjectID", "11", "StudentName", "Kabir Shah",
                "ClassSec", "V A"));
        logInFaculty();
        HomeActivity home = openHome();
        ListView list = queries(home);
        assertEquals("Kabir Shah", row(list, 0, R.id.stuname));
        // Faculty cannot start queries, so the add button is hidden for them.
        assertEquals(View.GONE, list.getRootView().findViewById(R.id.fab).getVisibility());

        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        FacultyQueryDetails details = Robolectric.buildActivity(FacultyQueryDetails.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The header shows the student name and class-section on two lines.
        assertEquals("Kabir Shah\nV A", ((TextView) details.findViewById(R.id.stuname)).getText().toString());
        ((EditText) details.findViewById(R.id.text)).setText("Yes, on fractions.");
        details.findViewById(R.id.send).performClick();
        // The send button turns invisible once the answer has gone; on failure it stays visible,
        // as the last test shows.
        waitFor(() -> details.findViewById(R.id.send).getVisibility() == View.INVISIBLE);

        assertEquals("Send Successfully", ShadowToast.getTextOfLatestToast());
        // The answer becomes the second bubble after the student's query, and the list count rises
        // to (2).
        assertEquals("Yes, on fractions.", bubble(details.findViewById(R.id.list), 1));
        assertEquals("(2)", row(queries(home), 0, R.id.count));
    }

    @Test
    public void replyToAnUnknownQueryIsNotStored() throws Exception {
        // QFID 999999 is unknown to the service, so the teacher's answer to it is expected to be
        // refused.
        firebase(payload("QueryToFaculty", "Science", "Lost query", "EmpID", "202", "StudentID", "103",
                "QFID", "999999", "SubjectID", "12", "StudentName", "Kabir Shah", "ClassSec", "V A"));
        logInFaculty();
        HomeActivity home = openHome();
        ListView list = queries(home);
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        FacultyQueryDetails details = Robolectric.buildActivity(FacultyQueryDetails.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) details.findViewById(R.id.text)).setText("Found it.");
        details.findViewById(R.id.send).performClick();
        waitFor(() -> "Network Error!!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, details.findViewById(R.id.send).getVisibility());
        // After the Network Error!!! toast and with send still visible for another try, the empty
        // count shows no answer was stored.
        assertTrue(row(queries(home), 0, R.id.count).isEmpty());
    }
}

/*
 * Drives the attendance drawer item as a student and as a faculty member against the school
 * service. Each test types dates, presses Show and reads the table rows and the present and absent
 * counts once the answer arrives on the main looper. The saved login decides which form the same
 * drawer position shows: a from and to range for the student, or a single date for the teacher.
 * Each test therefore sets up its login before opening Home.
 */
package com.taltalio;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5 (a student's own attendance) and job 6 (a teacher's class attendance). */
public class AttendanceTest extends AppTestCase {

    /**
     * Reads the text of a view found by id in the fragment's view, so the fragment must already
     * have its view.
     */
    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    /**
     * Each row is a TableRow of TextViews, one per column. Row 0 is a header that the row counts
     * include, so data starts at row 1.
     */
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void studentSeesDaysAndCountsOfARange() {
        logInStudent();
        Fragment screen = openDrawerItem(openHome(), 1);
        ((EditText) screen.getView().findViewById(R.id.fromdate)).setText("01-Dec-2026");
        ((EditText) screen.getView().findViewById(R.id.todate)).setText("12-Dec-2026");
        screen.getView().findViewById(R.id.btnShow).performClick();
        TableLayout table = screen.getView().findViewById(R.id.tbl);
        // Waits for the first row rather than a fixed time, because the answer is posted to the
        // main looper by a background request.
        waitFor(() -> table.getChildCount() > 0);

        // Eight present plus two absent is ten school days, and the header row makes eleven.
        assertEquals(11, table.getChildCount());
        assertEquals("02-Dec-2026", cell(table, 2, 0));
        assertEquals("A", cell(table, 2, 1));
        // The screen shows its counts with a leading space.
        assertEquals(" 8", text(screen, R.id.present));
        assertEquals(" 2", text(screen, R.id.absent));

        // then a range without a school day: the earlier days and counts go
        ((EditText) screen.getView().findViewById(R.id.fromdate)).setText("06-Dec-2026");
        ((EditText) screen.getView().findViewById(R.id.todate)).setText("06-Dec-2026");
        screen.getView().findViewById(R.id.btnShow).performClick();
        // No rows arrive for this range, so the end of the request is taken as the latest dialog
        // closing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The rows and counts of the earlier range must be cleared, not left on screen.
        assertEquals(0, table.getChildCount());
        assertEquals(" 0", text(screen, R.id.present));
        assertEquals(" 0", text(screen, R.id.absent));
    }

    @Test
    public void studentsEmptyDateGetsTheError() {
        logInStudent();
        Fragment screen = openDrawerItem(openHome(), 1);
        EditText from = screen.getView().findViewById(R.id.fromdate);
        from.setText("");
        screen.getView().findViewById(R.id.btnShow).performClick();
        // An empty date is flagged as an error on the field itself.
        assertEquals(screen.getString(R.string.empty), from.getError().toString());
        // No rows appear because no answer is filled in.
        assertEquals(0, ((TableLayout) screen.getView().findViewById(R.id.tbl)).getChildCount());
    }

    @Test
    public void teacherSeesTheClassOfADay() {
        logInFaculty();
        Fragment screen = openDrawerItem(openHome(), 1);
        ((EditText) screen.getView().findViewById(R.id.date)).setText("02-Dec-2026");
        screen.getView().findViewById(R.id.btnShow).performClick();
        TableLayout table = screen.getView().findViewById(R.id.tbl);
        waitFor(() -> table.getChildCount() > 0);

        // One header row plus three students, of whom one is present and two are absent.
        assertEquals(4, table.getChildCount());
        assertEquals("Isha Nair", cell(table, 3, 1));
        assertEquals("P", cell(table, 3, 2));
        assertEquals(" 1", text(screen, R.id.present));
        assertEquals(" 2", text(screen, R.id.absent));
    }

    @Test
    public void teacherGetsNoRecordsOnADayWithoutSchool() {
        logInFaculty();
        Fragment screen = openDrawerItem(openHome(), 1);
        ((EditText) screen.getView().findViewById(R.id.date)).setText("06-Dec-2026");
        screen.getView().findViewById(R.id.btnShow).performClick();
        // With no rows to wait for, the toast is the sign that the answer has come.
        waitFor(() -> "No Records..".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((TableLayout) screen.getView().findViewById(R.id.tbl)).getChildCount());
        assertEquals(" 0", text(screen, R.id.present));
    }
}

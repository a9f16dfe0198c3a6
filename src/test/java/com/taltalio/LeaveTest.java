/*
 * Applies for leave as student 101 through the drawer's leave form: it fills start and end dates
 * and a reason, presses Save, and reads the outcome. A toast reports the service's answer, while a
 * field error reports a mistake caught at once. The first test waits until the screen has saved
 * teacher 201's id before it submits.
 */
package com.taltalio;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Job 9: a student applies for leave. */
public class LeaveTest extends AppTestCase {

    private static EditText field(Fragment screen, int id) {
        return screen.getView().findViewById(id);
    }

    /**
     * Sets the three fields and presses Save. The result comes later as a toast or at once as a
     * field error.
     */
    private static void submit(Fragment screen, String from, String to, String reason) {
        field(screen, R.id.strtdt).setText(from);
        field(screen, R.id.tilldt).setText(to);
        field(screen, R.id.reason).setText(reason);
        screen.getView().findViewById(R.id.save).performClick();
    }

    @Test
    public void leaveIsAppliedOnceForAPeriod() {
        logInStudent();
        Fragment screen = openDrawerItem(openHome(), 3);
        // Waits for the class teacher's id to be saved before the form is used.
        waitFor(() -> app().getSharedPreferences("NDPS", 0).getString("TeacherID", "").equals("201"));

        submit(screen, "21-Dec-2026", "22-Dec-2026", "Family wedding");
        waitFor(() -> "leave Appliation Successfully Applied".equals(ShadowToast.getTextOfLatestToast()));
        // A successful application clears the reason field.
        assertEquals("", field(screen, R.id.reason).getText().toString());

        // This period overlaps the one already applied for by a day, so it is refused.
        submit(screen, "22-Dec-2026", "23-Dec-2026", "Fever");
        waitFor(() -> "Leave Already Applied in this period".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mistakesAreShownOnTheFields() {
        logInStudent();
        Fragment screen = openDrawerItem(openHome(), 3);
        submit(screen, "21-Dec-2026", "22-Dec-2026", "");
        // An empty reason is flagged on its field.
        assertEquals(screen.getString(R.string.empty), field(screen, R.id.reason).getError().toString());

        // An end before the start is flagged on the start field.
        submit(screen, "24-Dec-2026", "22-Dec-2026", "Fever");
        assertEquals("StartDate cannot be greater than end date", field(screen, R.id.strtdt).getError().toString());
        // After that error both date fields are reset to today's date in the app's format.
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date());
        assertEquals(today, field(screen, R.id.strtdt).getText().toString());
        assertEquals(today, field(screen, R.id.tilldt).getText().toString());
    }
}

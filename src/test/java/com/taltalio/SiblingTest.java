/*
 * Checks the sibling switcher on drawer item 13: the spinner fills from the service, choosing a
 * sibling registers as that student and reopens Home on the same item, leaving before the list
 * arrives must not crash, and a student with no siblings is told so.
 */
package com.taltalio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 22: switching to a sibling. */
public class SiblingTest extends AppTestCase {

    @Test
    public void choosingASiblingRegistersAsThatStudent() {
        logInStudent();
        HomeActivity home = openHome();
        Fragment screen = openDrawerItem(home, 13);
        Spinner siblings = screen.getView().findViewById(R.id.siblingview);
        // The adapter is set only once the siblings have come back, so its presence marks the end
        // of the load.
        waitFor(() -> siblings.getAdapter() != null);
        assertEquals(2, siblings.getCount());
        // Two entries, with the only sibling at position 1.
        assertEquals("Rohan Verma", siblings.getItemAtPosition(1));

        // Selecting an entry is enough to start the switch.
        siblings.setSelection(1);
        waitFor(() -> "Switch Successfully...".equals(ShadowToast.getTextOfLatestToast()));
        Intent reopened = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals("13", reopened.getStringExtra("position"));
        assertEquals("102", app().getuserID(app()));
        assertEquals("Rohan Verma", app().getusername(app()));
        // The stored id, name and class now belong to the sibling.
        assertEquals("3", app().getClassSemID(app()));
    }

    @Test
    public void leavingBeforeTheSiblingsArriveIsSafe() {
        logInStudent();
        openAndLeave(openHome(), 13);
    }

    @Test
    public void studentWithoutSiblingsIsTold() {
        // Logs in another student directly through saveBooleanInSP, its many fields in the order
        // that method takes them.
        app().saveBooleanInSP(app(), true, true, "103", "Kabir Shah", "kabir@school.test", "9000000003", "S103",
                "Student", "S103", "1", "2026", "S", "5", "V", "1", "A", "Imran Shah", "Sara Shah", "");
        Fragment screen = openDrawerItem(openHome(), 13);
        waitFor(() -> "No Sibling Found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.getView().findViewById(R.id.siblingview).getVisibility());
    }
}

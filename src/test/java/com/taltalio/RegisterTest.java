/*
 * Checks registration: fill sets RegisterActivity's fields and spinners, a click on Register asks
 * GCMRegistrar for an id, and deliverRegistration runs the GCMIntentService that receives it,
 * after which the app registers with the school service. Success stores the user's id, category
 * and class, marks the device registered with GCM and opens Home; a refusal only shows the
 * service's message. An empty field stops everything before any service starts.
 */
package com.taltalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 2: registering a student's parent or a faculty member. */
public class RegisterTest extends AppTestCase {

    /**
     * category and relation are spinner positions; below, category 0 registers a student and 1 a
     * faculty member.
     */
    private RegisterActivity fill(String name, String mobile, String code, int category, int relation) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.regname)).setText(name);
        ((EditText) register.findViewById(R.id.regemail)).setText("parent@school.test");
        ((EditText) register.findViewById(R.id.regmobile)).setText(mobile);
        ((EditText) register.findViewById(R.id.regcode)).setText(code);
        ((Spinner) register.findViewById(R.id.regcategory)).setSelection(category);
        ((Spinner) register.findViewById(R.id.regrole)).setSelection(relation);
        return register;
    }

    /** Hands the registration id to GCMIntentService as GCM would, and runs what it posts. */
    private void deliverRegistration() {
        // The click only started GCM's registration service; taking that intent and running it
        // drives the rest of the flow.
        Intent registration = shadowOf(app()).getNextStartedService();
        Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
        // Waits for the register screen's static progress dialog to close, which happens after the
        // service has answered.
        waitFor(() -> !RegisterActivity.pd.isShowing());
    }

    /** The flag the app leaves with GCM's registrar (its stand-in keeps it in preferences). */
    private static boolean registeredOnServer() {
        // Reads the flag GCMRegistrar.setRegisteredOnServer writes, false when it was never set.
        return app().getSharedPreferences("gcm_stand_in", 0).getBoolean("onServer", false);
    }

    @Test
    public void knownStudentIsRegisteredAndHomeOpens() {
        fill("Asha Verma", "9000000001", "S101", 0, 0).findViewById(R.id.btnRegister).performClick();
        deliverRegistration();

        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SplashActivity.getBooleanFromSP(app()));
        assertEquals("101", app().getuserID(app()));
        assertEquals("Student", app().getuserCategory(app()));
        // Class id 5 comes from the service's answer for this student, not from anything typed in
        // the form.
        assertEquals("5", app().getClassSemID(app()));
        assertTrue(registeredOnServer());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // The drawer header of the Home just opened shows the registered name.
        TextView header = ((android.support.design.widget.NavigationView) home.findViewById(R.id.nav_view))
                .getHeaderView(0).findViewById(R.id.name);
        assertEquals("Asha Verma", header.getText().toString());
    }

    @Test
    public void facultyMemberIsRegistered() {
        fill("Neha Joshi", "9000000201", "E201", 1, 0).findViewById(R.id.btnRegister).performClick();
        deliverRegistration();
        assertEquals(HomeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Faculty", app().getuserCategory(app()));
        assertEquals("201", app().getuserID(app()));
    }

    @Test
    public void refusalIsShownAsTheServiceSentIt() {
        // Code S103 with this mobile number is refused, and the toast repeats the service's text
        // word for word.
        fill("Kabir Shah", "9000000001", "S103", 0, 1).findViewById(R.id.btnRegister).performClick();
        deliverRegistration();
        assertEquals("Mobile No. does not match our records", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // On refusal neither the login flag nor the GCM server flag is set.
        assertTrue(!SplashActivity.getBooleanFromSP(app()));
        assertTrue(!registeredOnServer());
    }

    @Test
    public void emptyFieldGetsTheErrorAndNothingIsSent() {
        RegisterActivity register = fill("Asha Verma", "", "S101", 0, 0);
        register.findViewById(R.id.btnRegister).performClick();
        EditText mobile = register.findViewById(R.id.regmobile);
        // The empty field gets the error and the focus, and no registration service is started.
        assertEquals(register.getString(R.string.empty), mobile.getError().toString());
        assertTrue(mobile.hasFocus());
        assertNull(shadowOf(app()).getNextStartedService());
    }
}

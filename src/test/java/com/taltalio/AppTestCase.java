package com.taltalio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import schoolservice.SchoolService;

/** Runs the app under Robolectric against the stand-in school service (stubs/school). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @BeforeClass
    public static void startSchoolService() throws IOException {
        try {
            SchoolService.start(Integer.getInteger("school.port", 18765));
        } catch (BindException alreadyRunning) {
            // started by an earlier test class of this run
        }
    }

    protected static Controller app() {
        return (Controller) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; background tasks answer on it. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The state a successful registration of student 101's father leaves. */
    protected static void logInStudent() {
        app().saveBooleanInSP(app(), true, true, "101", "Asha Verma", "asha@school.test", "9000000001", "S101",
                "Student", "S101", "1", "2026", "S", "5", "V", "1", "A", "Ravi Verma", "Meena Verma", "");
    }

    /** The state a successful registration of faculty member 201 leaves. */
    protected static void logInFaculty() {
        app().saveBooleanInSP(app(), true, true, "201", "Neha Joshi", "neha@school.test", "9000000201", "E201",
                "Faculty", "E201", "1", "2026", "S", "5", "V", "1", "A", "Neha Joshi", "NA", "");
    }

    /** Opens Home and waits until it has saved the user's current details from the service. */
    protected static HomeActivity openHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> !app().getcurrentclassid(app()).isEmpty());
        return home;
    }

    /** Taps the drawer item, lets it send its request, leaves it for the alerts and lets the answer come. */
    protected static void openAndLeave(HomeActivity home, int position) {
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(menu.getItem(position).getItemId(), 0);
        home.getSupportFragmentManager().executePendingTransactions(); // the screen asks the service
        openDrawerItem(home, 0);
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until); // the answer comes to the left screen
    }

    /** Taps the drawer item at that position and returns the screen it shows. */
    protected static Fragment openDrawerItem(HomeActivity home, int position) {
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(menu.getItem(position).getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }
}

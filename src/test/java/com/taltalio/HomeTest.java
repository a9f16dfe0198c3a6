/*
 * Checks the home screen that holds the drawer: the header it builds from the saved login and the
 * details it saves from the service. It also checks the update dialog it raises, the app details
 * it sends, the position extra that preselects a drawer item, logout, and the privacy policy item
 * that opens a browser.
 */
package com.taltalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Job 3 (home) and job 24 (privacy policy). */
public class HomeTest extends AppTestCase {

    /**
     * Posts a form body to the service directly, outside the app, and returns the reply as text.
     * It is used to check what the app has already sent.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void homeShowsTheHeaderSavesDetailsSendsAppDetailsAndOffersTheUpdate() throws Exception {
        // The name is saved in upper case, the scholar number in lower case and the class fields
        // empty. The asserts below show the header reformats these, and that the class id and
        // photo name are then filled in from the service.
        app().saveBooleanInSP(app(), true, true, "104", "ISHA NAIR", "", "9000000004", "s104", "Student", "s104",
                "1", "2026", "S", "", "", "", "", "", "", "");
        HomeActivity home = openHome();
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Isha Nair", ((TextView) header.findViewById(R.id.name)).getText().toString());
        assertEquals("Class - V-A  Scholar No.- S104", ((TextView) header.findViewById(R.id.detail)).getText().toString());
        assertEquals("5", app().getcurrentclassid(app()));
        assertEquals("S104.png", app().getcurrentphotoname(app()));

        // After Home opens, the latest alert dialog is the offer to update.
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Available?", shadowOf(update).getTitle().toString());

        // the app's details reached the service: sending them again counts as an update
        waitFor(() -> {
            try {
                // This is retried until the reply contains Updated, which the existing comment
                // ties to the app's own details having arrived. A failed connection counts as not
                // yet.
                return post(Config.SERVER_URL_JSON + "/MobileAppStatusOfStudent", "StuId=104&Gcm_regId=x&OS_Version=x"
                        + "&AppVersion=1.0&AppType=0").contains("Updated");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void positionExtraOpensThatItem() {
        logInStudent();
        // The position arrives as a string extra; 4 shows the contacts screen and checks that menu
        // item.
        Intent intent = new Intent(app(), HomeActivity.class).putExtra("position", "4");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Idling lets the fragment transaction that the extra starts run before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ContactActivity);
        assertTrue(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().getItem(4).isChecked());
    }

    @Test
    public void logoutClosesHome() {
        logInStudent();
        HomeActivity home = openHome();
        // Choosing logout from the options menu must finish the activity.
        shadowOf(home).clickMenuItem(R.id.logout);
        assertTrue(home.isFinishing());
    }

    @Test
    public void privacyPolicyOpensTheBrowser() {
        logInStudent();
        HomeActivity home = openHome();
        // Position 15 shows no fragment; it starts a view intent for the privacy page in a
        // browser.
        openDrawerItem(home, 15);
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.appmaker.example/privacy-policy.html", browser.getDataString());
    }
}

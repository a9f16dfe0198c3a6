/*
 * Checks the start screens: screenAfterSplash launches SplashActivity, answers its storage
 * permission request and advances the main looper to see where the splash leads, which depends on
 * whether a user is logged in. It also checks that the map screen places its marker and camera,
 * read from the map fragment's text, and that the check screen sets a layout.
 */
package com.taltalio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Job 1 (the splash), job 27 (the map) and job 28 (the check screen). */
public class StartTest extends AppTestCase {

    private String screenAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Both storage permissions are asked for in one request, in this order.
        assertArrayEquals(storage, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        splash.onRequestPermissionsResult(SplashActivity.MULTIPLE_PERMISSIONS, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // the system's permission screen, answered below as the user would
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app()).getNextStartedActivity().getAction());
        // Nothing opens after 3 seconds of main-looper time but a screen has started by 4, so the
        // splash's delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(app()).peekNextStartedActivity() == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensRegisterWhenNotLoggedIn() {
        assertEquals(RegisterActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void splashOpensHomeWhenLoggedIn() {
        logInStudent();
        assertEquals(HomeActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void mapShowsTheMarkerAndTheCamera() {
        Shaa map = Robolectric.buildActivity(Shaa.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = ((TextView) map.getSupportFragmentManager().findFragmentById(R.id.map).getView())
                .getText().toString();
        // The map fragment here is a text view listing what the map was told to draw.
        assertTrue(shown, shown.contains("Marker: Marker in Sydney at -34.0, 151.0"));
        assertTrue(shown, shown.contains("Camera: -34.0, 151.0"));
    }

    @Test
    public void checkScreenShowsItsLayout() {
        checkitActivity check = Robolectric.buildActivity(checkitActivity.class).setup().get();
        assertTrue(check.findViewById(android.R.id.content) != null);
        // The activity set exactly one root view as its content.
        assertEquals(1, ((android.view.ViewGroup) check.findViewById(android.R.id.content)).getChildCount());
    }
}

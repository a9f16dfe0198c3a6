/*
 * Shows an animated splash image, then opens HomeActivity or RegisterActivity depending on the
 * ISLOGGEDIN flag in the NDPS shared preferences. On Android M and later, onCreate first asks for
 * any missing storage permissions and starts the four-second timer only from
 * onRequestPermissionsResult, granted or not; earlier versions start it at once. A touch skips the
 * wait, and the isFinishing check in the timer keeps the delayed run from navigating a second
 * time.
 */
package com.taltalio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity  {

    public static final int MULTIPLE_PERMISSIONS = 1;
    ImageView gudda;
    /**
     * Delay before leaving the splash, in seconds; multiplied by 1000 for postDelayed, giving 4000
     * ms.
     */
    int secondsDelayed = 4;
    String[] permissions = new String[]{
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       try{
           super.onCreate(savedInstanceState);
           setContentView(R.layout.activity_splash);
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
               if (checkPermissions()) {
                   RunSplash();
               }
           }
           else{
               RunSplash();
           }
       }
       catch(Exception ex){
           Log.i("SplashActivity",ex.toString());
       }
    }

    public void changeScreen(){
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target on the back stack,
        // and finish removes the splash so Back does not return to it.
        if(getBooleanFromSP(getApplicationContext())){
            Intent splash = new Intent(this, HomeActivity.class);
            splash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(splash);
            overridePendingTransition(android.R.anim.slide_out_right,android.R.anim.slide_in_left);
            finish();
        } else {
            Intent splash = new Intent(this, RegisterActivity.class);
            splash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(splash);
            overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
            finish();
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press triggers navigation, so a tap navigates once and not again on release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                changeScreen();
            } catch (Exception ex) {
                Log.i("SplashActivity", ex.toString());
            }
        }
        return true;
    }

    /**
     * Returns false when the flag was never stored, so a fresh install goes to registration.
     */
    public static boolean getBooleanFromSP(final Context context) {
        return context.getSharedPreferences("NDPS", Context.MODE_PRIVATE).getBoolean("ISLOGGEDIN", false);
    }

    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        // Only the missing permissions are requested; returning false tells onCreate not to start
        // the timer yet.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                // Only the first result is examined, and both branches start the splash; a denial
                // only adds a toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    RunSplash();
                } else {
                    Toast.makeText(this, "Please Allow All Permission.", Toast.LENGTH_LONG).show();
                    RunSplash();
                }
                return;
            }
        }
    }

    private void RunSplash(){
        gudda = (ImageView)findViewById(R.id.gudda);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.seq);
        gudda.startAnimation(animation);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips navigation when a touch has already called changeScreen and finished the
                // activity.
                if (!isFinishing()) {
                    changeScreen();
                }
            }
        }, secondsDelayed * 1000);
    }

}

/*
 * Activity that only shows the activity_checkit layout and adds no behaviour of its own.
 */
package com.taltalio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class checkitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkit);

    }
}

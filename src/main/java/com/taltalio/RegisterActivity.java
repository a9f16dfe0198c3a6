/*
 * Collects a new user's details from four text fields and two spinners. A register tap checks the
 * connection, refuses any blank field, copies the trimmed values into static fields, shows a
 * blocking progress dialog and then starts push registration. Nothing is sent to the server from
 * here, and this class never dismisses the dialog.
 */
package com.taltalio;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gcm.GCMRegistrar;

/**
 * Registers a student's parent or a faculty member. The details wait in the static fields until
 * GCMIntentService.onRegistered sends them to the server with the device's registration id.
 */
public class RegisterActivity extends AppCompatActivity {

    /**
     * Set by a register tap once every check passes; null before the first such tap, and each
     * later tap overwrites them.
     */
    public static String name, email, mobileno, codeno, selectedcategory, selectedRole;
    /**
     * Static so it outlives this activity's click listener; the user can't cancel it.
     */
    public static ProgressDialog pd;
    EditText txtName, txtEmail, txtMobile, txtCode;
    Spinner category, role;
    Button register;
    private Controller aController;
    private static String tag = "RegisterActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_register);
            // The cast succeeds only when the application object is a Controller; a
            // ClassCastException lands in the catch below after the layout is set but before any
            // listener is attached.
            aController = (Controller) getApplicationContext();

            txtName = (EditText) findViewById(R.id.regname);
            txtEmail = (EditText) findViewById(R.id.regemail);
            txtMobile = (EditText) findViewById(R.id.regmobile);
            txtCode = (EditText) findViewById(R.id.regcode);
            category = (Spinner) findViewById(R.id.regcategory);
            role = (Spinner) findViewById(R.id.regrole);
            register = (Button) findViewById(R.id.btnRegister);
            category.setAdapter(spinnerAdapter(R.array.category));
            role.setAdapter(spinnerAdapter(R.array.relation));

            register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline, the tap shows an error dialog and returns before any field is read
                    // or the progress dialog appears.
                    if (!aController.isConnectingToInternet()) {
                        aController.showAlertDialog(RegisterActivity.this, "Internet Connection Error",
                                "Please connect to working Internet connection", false);
                        return;
                    }
                    // Fields are checked in screen order (name, email, mobile, code). The first
                    // blank one, where spaces alone count as blank, gets the error and focus and
                    // the tap stops, so at most one error shows per tap.
                    for (EditText field : new EditText[]{txtName, txtEmail, txtMobile, txtCode}) {
                        if (field.getText().toString().trim().equals("")) {
                            field.setError(getResources().getString(R.string.empty));
                            field.setFocusable(true);
                            field.requestFocus();
                            return;
                        }
                    }
                    name = txtName.getText().toString().trim();
                    email = txtEmail.getText().toString().trim();
                    mobileno = txtMobile.getText().toString().trim();
                    codeno = txtCode.getText().toString().trim();
                    selectedcategory = category.getSelectedItem().toString();
                    selectedRole = role.getSelectedItem().toString();

                    pd = new ProgressDialog(RegisterActivity.this);
                    pd.setTitle("Registering...");
                    pd.setMessage("Please wait.");
                    pd.setCancelable(false);
                    pd.setIndeterminate(true);
                    pd.show();
                    // Returns without waiting for the result, which is why the values above must
                    // be stored before this call.
                    GCMRegistrar.register(RegisterActivity.this, Config.GOOGLE_SENDER_ID);
                }
            });
        } catch (Exception e) {
            // A setup failure is only logged, leaving a partly built screen.
            Log.i(tag, e.toString());
        }
    }

    /**
     * Closed spinners use the platform's simple item row, and open ones use its dropdown row.
     */
    private ArrayAdapter<CharSequence> spinnerAdapter(int array) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, array,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
}

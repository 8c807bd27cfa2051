/*
 * Registration screen that checks the entered fields, stores a new account through
 * LoginDataBaseAdapter and then opens the login page. The adapter is opened in onCreate and closed
 * in onDestroy, so the create-account listener can use it for the activity's whole life. The back
 * button opens LoginPage without saving anything.
 */
package ssg.dodladairy1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ssg.dodladairy1.signup.LoginDataBaseAdapter;

public class SignUPActivity extends Activity
{
    EditText editTextUserName,editTextPassword,editTextConfirmPassword,editTextAgentCode,editTextVLCCCode;
    Button btnCreateAccount,btnBack;
    /**
     * Opened in onCreate and closed in onDestroy; only the create-account listener writes through
     * it.
     */
    LoginDataBaseAdapter loginDataBaseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);

        loginDataBaseAdapter = new LoginDataBaseAdapter(this);
        // open() returns the adapter to use, so its result replaces the field instead of being
        // ignored.
        loginDataBaseAdapter = loginDataBaseAdapter.open();

        // Get References of Views
        editTextUserName = (EditText) findViewById(R.id.editTextUserName);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        editTextConfirmPassword = (EditText) findViewById(R.id.editTextConfirmPassword);

        editTextAgentCode = (EditText) findViewById(R.id.editTextAgentCode);
        // The VLCC code is read from the view whose id is editTextVLCCName.
        editTextVLCCCode = (EditText) findViewById(R.id.editTextVLCCName);

        btnCreateAccount = (Button) findViewById(R.id.buttonCreateAccount);

        // Set On Click Listener
        btnCreateAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Get The Values from EditTexts

                String userName = editTextUserName.getText().toString();
                String password = editTextPassword.getText().toString();
                String confirmPassword = editTextConfirmPassword.getText().toString();

                String agentCode = editTextAgentCode.getText().toString();
                String vlccCode = editTextVLCCCode.getText().toString();

                // The VLCC code is left out of this check, so an empty VLCC code can still create
                // an account; the other four fields must each be non-empty.
                if(userName.equals("")||password.equals("")||confirmPassword.equals("")||agentCode.equals(""))
                {
                    Toast.makeText(getApplicationContext(), "Field Vaccant",
                            Toast.LENGTH_LONG).show();
                } else {
                    boolean firstLetter=false;

                    // Rejects a non-empty VLCC code whose first character is a digit: "7abc"
                    // fails, while "abc7" or an empty code passes. The isEmpty test comes first so
                    // charAt(0) is never called on an empty string.
                    firstLetter=!vlccCode.isEmpty() && Character.isDigit(vlccCode.charAt(0));

                    if(firstLetter)
                    {
                        Toast.makeText(getApplicationContext(), "First letter should be start with alphabet\nమొదటి అక్షరం అక్షరంతో ప్రారంభం కావాలి",
                                Toast.LENGTH_LONG).show();
                    }
                    // Check password and confirm password
                    else if (!password.equals(confirmPassword)) {
                        Toast.makeText(getApplicationContext(), "Password does not match",
                                Toast.LENGTH_LONG).show();
                    } else {

                        // Save the Data in Database
                        loginDataBaseAdapter.insertEntry(userName, password, agentCode, vlccCode);
                        // The row is inserted before navigating. This activity is not finished, so
                        // it stays on the back stack beneath LoginPage.
                        Toast.makeText(getApplicationContext(), "Account Successfully Created " + userName,
                                Toast.LENGTH_LONG).show();

                        startActivity(new Intent(SignUPActivity.this,
                                LoginPage.class));
                        overridePendingTransition(android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right);

                    }
                }
            }
        });

        // Goes back to LoginPage with the same slide transition and does not touch the database.
        btnBack = (Button) findViewById(R.id.buttoncack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(SignUPActivity.this,
                        LoginPage.class));
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }
        });
    }


    // Close The Database
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is closed here, so nothing in this activity may use it after destruction.
        loginDataBaseAdapter.close();
    }
}

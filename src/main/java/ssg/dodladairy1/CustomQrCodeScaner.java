/*
 * Hosts a Qr_fragment in R.id.frame beneath a toolbar, next to a text field where the 12-digit
 * number can also be typed by hand. onCreate publishes this activity through the static instance
 * and mToolbar, prefills the field from the "NO" intent extra, and wires the OK button. OK copies
 * the number into the static addharNo of each registration fragment that Home currently holds,
 * clears its addharData, and finishes. Back press, toolbar navigation and closeA all end in
 * finish. onDestroy clears the two statics only while they still point at this screen.
 */
package ssg.dodladairy1;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;

import ssg.dodladairy1.activity.Home;
import ssg.dodladairy1.fragments.FarmerPreRegistrationFragment;
import ssg.dodladairy1.fragments.farmerregthroughanalyzerFragment;

public class CustomQrCodeScaner extends AppCompatActivity {


    /**
     * The Qr_fragment placed into R.id.frame during onCreate; it is kept only as a reference here.
     */
    Fragment fragment;
    /**
     * The mToolbar.
     */
    public static Toolbar mToolbar;
    /**
     * Set in onCreate and returned by getInstance. Each new instance overwrites it, so it refers
     * to the most recently created screen until that screen is destroyed.
     */
    public static CustomQrCodeScaner instance;
    /**
     * The Frame Layout
     */
    FrameLayout frame;


    /**
     * The number input, the OK button that accepts it and the TextInputLayout that shows the
     * length error.
     */
    EditText ed_addhar_no;
    Button ok;
    TextInputLayout error;

    /**
     * The Double back button press boolean
     */
    boolean doubleBackToExitPressedOnce = false;


    /**
     * This method will set up tool bar
     */
    private void setupToolbar(Bundle mSavedInstanceSate)
    {


        // mToolbar is static, so each new screen overwrites it; onDestroy nulls it only while it
        // is still this screen's toolbar.
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("Scan Qr Code");
        setSupportActionBar(mToolbar);

        // On recreation (non-null saved state) the title is also set on the support action bar
        // that setSupportActionBar has just installed from mToolbar.
        if (mSavedInstanceSate != null)
        {

            getSupportActionBar().setTitle("Scan Qr Code");

        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first so any code reaching the screen through getInstance sees this activity;
        // onDestroy clears it only if no newer instance has replaced it.
        CustomQrCodeScaner.instance = this;

        setContentView(R.layout.activity_qr_code);

        setupToolbar(savedInstanceState);

        ed_addhar_no = (EditText) findViewById(R.id.ed_addhar_number);
        error = (TextInputLayout) findViewById(R.id.aadhar);


        try
        {

            // With no "NO" extra, getStringExtra returns null: setText shows an empty field, then
            // length() on null throws and the empty catch swallows it, so the cursor is simply not
            // moved.
            ed_addhar_no.setText(getIntent().getStringExtra("NO"));
            ed_addhar_no.setSelection((getIntent().getStringExtra("NO")).length());


        }catch(Exception e){}




        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // Only the length is tested: exactly 12 characters pass, while 11 or 13 show the
                // error and keep the screen open.
                if(ed_addhar_no.getText().length() == 12)
                {

                    // Both checks run independently, so if Home holds both fragments each receives
                    // the number and each has addharData reset to an empty string.
                    if(Home.farmerPreRegistrationFragment != null)
                    {
                        FarmerPreRegistrationFragment.addharNo = ed_addhar_no.getText().toString();
                        FarmerPreRegistrationFragment.addharData = "";
                    }


                    if(Home.farmerregthroughanalyzerFragment != null)
                    {
                        farmerregthroughanalyzerFragment.addharNo = ed_addhar_no.getText().toString();
                        farmerregthroughanalyzerFragment.addharData = "";
                    }

                  finish();
                }
                else
                {
                  // Shown under the field through the TextInputLayout; the screen stays open for
                  // another try.
                  error.setError("Aaadhar No should be 12 digits");
                }
            }
        });


        // Shows the up arrow; its clicks are routed by the listener below to onBackPressed, not
        // through onOptionsItemSelected.
        if (mToolbar != null)
        {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // Up and back therefore share one path that ends in closeA.
                onBackPressed();
            }
        });



        try {


            fragment = new Qr_fragment();


            // getInstance returns this activity, because instance was assigned at the top of
            // onCreate.
            FragmentTransaction mainTransaction = CustomQrCodeScaner.getInstance().getSupportFragmentManager().beginTransaction();

            // The enter, exit, pop-enter and pop-exit animations are the same slide pair.
            mainTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);

            // Replaces whatever is in R.id.frame, including a fragment restored after recreation,
            // and tags the new one "Home".
            mainTransaction.replace(R.id.frame, fragment, "Home");
            // commitAllowingStateLoss lets the commit proceed even after state has been saved; the
            // transaction is then lost if the activity is restored.
            mainTransaction.commitAllowingStateLoss();



        }

        catch (Exception e) {
            // On failure the stack trace is printed and the screen stays open without a scanner
            // fragment.
            e.printStackTrace();
        }






    }


    @Override
    public boolean onOptionsItemSelected(MenuItem mFirstOptionItem) {

        mFirstOptionItem.getItemId();
        return super.onOptionsItemSelected(mFirstOptionItem);
    }


    /**
     * Closes the screen on back press
     */
    @Override
    public void onBackPressed() {


        // Any exception from closeA is swallowed, and super.onBackPressed is not called, so
        // finishing is the only back action.
        try {

            closeA();
        }

        catch (Exception e) {



        }


    }

    /**
     * Ends the screen; back press and toolbar navigation both arrive here.
     */
    public void closeA(){

        finish();
    }

    @Override
    protected void onDestroy() {
        // Compared with this screen's own toolbar so that a newer screen's toolbar, already stored
        // in the static, is left in place.
        if (mToolbar == findViewById(R.id.toolbar))
        {
            mToolbar = null;
        }
        // Same rule for instance: a newer screen's reference survives the destruction of an older
        // one.
        if (instance == this)
        {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Get Current Instance
     *
     * @return the current instance
     */


    public static CustomQrCodeScaner getInstance()
    {
        // Null before any screen is created or after the latest one has been destroyed.
        return instance;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu options)
    {
        // Returns true without inflating a menu, so the action bar shows no items.
        return true;
    }
}

/*
 * Activity that only shows the activity_salesat_vlcc layout, with no state, input handling or
 * logic of its own.
 */
package ssg.dodladairy1;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SalesatVLCC extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salesat_vlcc);
    }
}

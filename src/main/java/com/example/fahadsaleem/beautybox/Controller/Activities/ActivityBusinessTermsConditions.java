/*
 * Shows the terms-and-conditions layout under a toolbar whose Up arrow closes the screen.
 */
package com.example.fahadsaleem.beautybox.Controller.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.example.fahadsaleem.beautybox.R;

public class ActivityBusinessTermsConditions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tos);

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was set as the action bar just
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up returns to the screen that opened this one, as it was left there.
        finish();
        return true;
    }
}

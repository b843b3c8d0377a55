/*
 * Decides which screen follows launch. With no signed-in user, it waits 400 ms and opens
 * LogInTabbedActivity. With a signed-in user, it asks BeautyBoxBackend for that user's type and
 * routes in onUserTypeChecked: "1" to UserMainActivity, "2" to BusinessMainActivity, and null to a
 * sign-out and the login screen.
 */
package com.example.fahadsaleem.beautybox.Controller.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.R;
import com.google.firebase.auth.FirebaseAuth;

public class SplashActivity extends AppCompatActivity implements BeautyBoxBackend.OnUserTypeCheckedListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        if(FirebaseAuth.getInstance().getCurrentUser()!=null)
        {
            BeautyBoxBackend.getInstance().checkUserType(FirebaseAuth.getInstance().getCurrentUser().getUid(), SplashActivity.this);
        }
        else
        {
            try {
                // Calling finish() after starting the next screen keeps the splash out of the back
                // stack.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent checkActivity = new Intent(SplashActivity.this, LogInTabbedActivity.class);
                        startActivity(checkActivity);
                        finish();

                    }
                }, 400L);
            }
            catch (Exception e)
            {

            }
        }
    }

    @Override
    public void onUserTypeChecked(String type) {
        // No type was found for the uid, so the session is ended and the login screen starts
        // signed out.
        if(type == null)
        {
            FirebaseAuth.getInstance().signOut();
            startActivity(new Intent(SplashActivity.this,LogInTabbedActivity.class));
            finish();
            return;

        }
        // Any other value leaves the splash screen showing, since nothing is started or finished.
        if(type.equals("1"))
        {
            startActivity(new Intent(getApplicationContext(), UserMainActivity.class));
            finish();
        }
        else if(type.equals("2"))
        {
            startActivity(new Intent(getApplicationContext(), BusinessMainActivity.class));
            finish();
        }
    }
}

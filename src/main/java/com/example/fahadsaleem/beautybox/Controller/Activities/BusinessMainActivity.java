/*
 * Wires the business home screen's buttons. Four of them open other screens through openOnClick,
 * logout signs out of Firebase and returns to the login screen, and the location button opens a
 * dialog that saves the device's last known position for the signed-in business. On confirm, the
 * dialog reads the location through LocationUtil and hands it to BeautyBoxBackend under the
 * current user's uid. On success the save callback shows a toast and closes the dialog; a missing
 * location or a failed save leaves the dialog open with a message in its status text.
 */
package com.example.fahadsaleem.beautybox.Controller.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.Model.Utils.DialogsUtil;
import com.example.fahadsaleem.beautybox.Model.Utils.LocationUtil;
import com.example.fahadsaleem.beautybox.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Business home: opens the profile, the bookings, the policy screens and the set-location dialog.
 */
public class BusinessMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would find no views
        // to attach listeners to.
        setContentView(R.layout.activity_business_main);

        openOnClick(R.id.profileBusinessMain, ActivityBusinessProfileSet.class);
        openOnClick(R.id.appointmentsBusinessMain, BusinessAppointmentActivity.class);
        openOnClick(R.id.privacyBusinessMain, ActivityBusinessPrivacyPolicy.class);
        openOnClick(R.id.termsBusinessMain, ActivityBusinessTermsConditions.class);
        findViewById(R.id.locationBusinessMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLocationDialog();
            }
        });
        // Signing out comes before opening the login screen, and finish() drops this home from the
        // back stack so Back from login cannot return to it.
        findViewById(R.id.logoutBusinessMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseAuth.getInstance().signOut();
                startActivity(new Intent(BusinessMainActivity.this, LogInTabbedActivity.class));
                finish();
            }
        });
    }

    /**
     * Attaches a listener that starts the given screen with no extras; the parameter is final so
     * the anonymous listener can capture it.
     */
    private void openOnClick(int viewId, final Class<?> activity) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BusinessMainActivity.this, activity));
            }
        });
    }

    /**
     * The dialog can't be closed by Back, so it has its own cancel button.
     */
    private void showLocationDialog() {
        final Dialog dialog = DialogsUtil.showSetLocationDialog(this);
        // Kept so both the missing-location case and the failed-save callback can report into the
        // same dialog.
        final TextView status = dialog.findViewById(R.id.statusSetLocation);
        dialog.findViewById(R.id.cancelSetLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.confirmSetLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on every confirm rather than when the dialog opens, so turning location on
                // and pressing again can succeed. LocationUtil also returns null after it asks for
                // a missing permission, which lands in the same message.
                Location location = LocationUtil.getLastKnownLocation(BusinessMainActivity.this);
                if (location == null) {
                    status.setText("No location found. Please turn on location and try again");
                    return;
                }
                // The uid is taken when confirm is pressed, and the dialog stays open until
                // onSaved closes it.
                BeautyBoxBackend.getInstance().saveBusinessLocation(new LatLng(location.getLatitude(), location.getLongitude()),
                        FirebaseAuth.getInstance().getCurrentUser().getUid(), new BeautyBoxBackend.OnBusinessLocationSavedListener() {
                            @Override
                            public void onSaved() {
                                Toast.makeText(getApplicationContext(), "Location saved", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }

                            @Override
                            public void onFailed() {
                                // The dialog is left open so the business can press confirm again.
                                status.setText("Error saving location, please try again");
                            }
                        });
            }
        });
    }
}

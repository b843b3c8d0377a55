/*
 * Customer home screen: buttons open the categories, appointments, favourites, profile and policy
 * screens or sign out, and a business id passed in the "fav_act" extra opens a profile dialog for
 * that business. In that dialog, the business's details and the favourite label load
 * asynchronously from BeautyBoxBackend. One Calendar is shared by the date and time pickers, and
 * the book button turns it into a pending AppointmentBasics. After each favourite toggle the label
 * is rebuilt by reading the user's favourites again, so it follows what is stored rather than
 * flipping locally.
 */
package com.example.fahadsaleem.beautybox.Controller.Activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.Model.StaticModels.AppointmentBasics;
import com.example.fahadsaleem.beautybox.Model.StaticModels.BusinessBasics;
import com.example.fahadsaleem.beautybox.Model.Utils.DialogsUtil;
import com.example.fahadsaleem.beautybox.Model.Utils.LocationUtil;
import com.example.fahadsaleem.beautybox.R;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Customer home. Started with the "fav_act" extra (a business id), it also shows that business in
 * the profile dialog, from where the customer opens its page, marks it favourite or books it.
 */
public class UserMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_main);

        findViewById(R.id.categoriesUserMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -999.0 tells the category screens that no location is known.
                Location location = LocationUtil.getLastKnownLocation(UserMainActivity.this);
                Intent intent = new Intent(UserMainActivity.this, CategoriesActivity.class);
                // The location is looked up on each click, so a location that becomes available
                // later is passed the next time.
                intent.putExtra("latitude", location == null ? -999.0 : location.getLatitude());
                intent.putExtra("longitude", location == null ? -999.0 : location.getLongitude());
                startActivity(intent);
            }
        });
        openOnClick(R.id.appointmentsUserMain, UserAppointmentActivity.class);
        openOnClick(R.id.favoritesUserMain, UserFavoritesActivity.class);
        openOnClick(R.id.profileUserMain, ActivityCustomerProfileSet.class);
        openOnClick(R.id.privacyUserMain, ActivityUserPrivacyPolicy.class);
        openOnClick(R.id.termsUserMain, ActivityUserTermsConditions.class);
        findViewById(R.id.logoutUserMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseAuth.getInstance().signOut();
                startActivity(new Intent(UserMainActivity.this, LogInTabbedActivity.class));
                // finish() removes this home from the back stack so Back from the login screen
                // cannot reach a signed-out home.
                finish();
            }
        });

        // With no extra the value is null and only the home buttons are active; the dialog is
        // opened after all buttons are wired.
        String businessId = getIntent().getStringExtra("fav_act");
        if (businessId != null) {
            showBusinessDialog(businessId);
        }
    }

    /**
     * Same pattern as the business home: the captured class is started with no extras.
     */
    private void openOnClick(int viewId, final Class<?> activity) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UserMainActivity.this, activity));
            }
        });
    }

    /**
     * Builds and runs the business dialog. Its views are looked up once and captured by the
     * listeners below, all of which share userId and the appointmentTime calendar.
     */
    private void showBusinessDialog(final String businessId) {
        final Dialog dialog = DialogsUtil.showProfileDialog(this);
        final TextView name = dialog.findViewById(R.id.nameViewProfile);
        final TextView type = dialog.findViewById(R.id.typeViewProfile);
        final TextView telephone = dialog.findViewById(R.id.telephoneViewProfile);
        final TextView favorite = dialog.findViewById(R.id.favoriteViewProfile);
        final TextView date = dialog.findViewById(R.id.dateViewProfile);
        final TextView time = dialog.findViewById(R.id.timeViewProfile);
        final EditText note = dialog.findViewById(R.id.noteViewProfile);
        // Read once when the dialog opens and reused for the favourite lookups and the booking.
        final String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The picked date and time; the time of day stays the current one until a time is picked.
        final Calendar appointmentTime = Calendar.getInstance();

        // When no record comes back, the three labels keep whatever the layout gave them.
        BeautyBoxBackend.getInstance().loadBusinessBasicsOnce(businessId, new BeautyBoxBackend.OnBusinessBasicsLoaded() {
            @Override
            public void onBusinessBasicsLoaded(BusinessBasics business) {
                if (business == null)
                    return;
                name.setText(business.name);
                type.setText(business.type);
                telephone.setText(business.telephone);
            }
        });
        // Sets the starting label before any toggle; the same method runs again after each change.
        showFavoriteStatus(userId, businessId, favorite);

        dialog.findViewById(R.id.pageViewProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserMainActivity.this, BusinessProfileActivity.class);
                intent.putExtra("businessId", businessId);
                startActivity(intent);
            }
        });
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is not changed here; onChanged reloads the favourites so the text
                // reflects the stored state.
                BeautyBoxBackend.getInstance().changeFavoriteStatus(userId, businessId, new BeautyBoxBackend.OnFavoriteStatusChangedListener() {
                    @Override
                    public void onChanged() {
                        Toast.makeText(getApplicationContext(), "Favourites updated", Toast.LENGTH_SHORT).show();
                        showFavoriteStatus(userId, businessId, favorite);
                    }
                });
            }
        });
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the calendar's current date: today the first time, then the
                // last date picked. DatePicker and Calendar both count months from 0, so the
                // values pass straight through.
                new DatePickerDialog(UserMainActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Only year, month and day change; a time picked earlier is kept. For
                        // example, 14:30 picked first and a date picked afterwards gives that date
                        // at 14:30.
                        appointmentTime.set(year, month, day);
                        // Clears the error that the book button sets when no date was picked.
                        date.setError(null);
                        // The text is day-month-year with two digits for day and month. The book
                        // button relies on it being non-empty once a date is chosen.
                        date.setText(new SimpleDateFormat("dd-MM-yyyy").format(appointmentTime.getTime()));
                    }
                }, appointmentTime.get(Calendar.YEAR), appointmentTime.get(Calendar.MONTH), appointmentTime.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last argument, false, makes the picker use 12-hour mode; it opens on the
                // calendar's current hour and minute.
                new TimePickerDialog(UserMainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // Seconds and milliseconds are not reset, so they keep the values from
                        // when the calendar was created.
                        appointmentTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        appointmentTime.set(Calendar.MINUTE, minute);
                        // For example, 20:15 is shown as "08:15 PM".
                        time.setText(new SimpleDateFormat("hh:mm a").format(appointmentTime.getTime()));
                    }
                }, appointmentTime.get(Calendar.HOUR_OF_DAY), appointmentTime.get(Calendar.MINUTE), false).show();
            }
        });
        dialog.findViewById(R.id.bookViewProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the date is required. If no time was picked, the booking uses the time of
                // day at which the dialog was opened.
                if (date.getText().length() == 0) {
                    date.setError("Please pick a date");
                    return;
                }
                // The id is passed as null, the moment is the calendar's epoch milliseconds, and
                // every new booking starts as "pending".
                AppointmentBasics appointment = new AppointmentBasics(null, userId, businessId,
                        appointmentTime.getTimeInMillis(), note.getText().toString(), "pending");
                // The dialog closes only in onDone; nothing else in this code reacts to a failed
                // booking.
                BeautyBoxBackend.getInstance().bookAppointment(appointment, new BeautyBoxBackend.OnBookingDoneListener() {
                    @Override
                    public void onDone() {
                        Toast.makeText(getApplicationContext(), "Appointment requested", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Reads the user's favourites once and sets the label. A null list counts as "not a
     * favourite", so it shows the add text.
     */
    private void showFavoriteStatus(String userId, final String businessId, final TextView favorite) {
        BeautyBoxBackend.getInstance().loadUserFavoritesOnce(userId, new BeautyBoxBackend.OnUserFavoritesLoadedListener() {
            @Override
            public void onLoaded(ArrayList<String> businessIds) {
                if (businessIds != null && businessIds.contains(businessId)) {
                    favorite.setText("Remove from favourites");
                } else {
                    favorite.setText("Add to favourites");
                }
            }
        });
    }
}

/*
 * Lets the signed-in user edit their business profile: name, telephone, type, website,
 * description, opening hours, available days and profile picture. onCreate binds the views and
 * asks BeautyBoxBackend for the user's availability and business basics. The two load callbacks
 * fill the form, the shared availabilityDays map and currentBusiness. Checkbox clicks and the two
 * time pickers then change availabilityDays and the time-part fields. The save button validates,
 * copies the form into currentBusiness and stores it together with the days. A picked image is
 * kept as an open stream and is uploaded only after the basics save succeeds; its download URL is
 * then written into the business record.
 */
package com.example.fahadsaleem.beautybox.Controller.Activities;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.Model.StaticModels.BusinessBasics;
import com.example.fahadsaleem.beautybox.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Receives both asynchronous loads started in onCreate: onBusinessBasicsLoaded for the business
 * record and onLoaded for its available days.
 */
public class ActivityBusinessProfileSet extends AppCompatActivity implements BeautyBoxBackend.OnBusinessBasicsLoaded, BeautyBoxBackend.OnBusinessAvailabilityDaysLoadedListener{

    /**
     * timeFrom and timeTo open time pickers. servicesSet, portfolioSet and reviews open other
     * screens. None of them is typed into.
     */
    TextView timeFrom,timeTo,servicesSet,portfolioSet,reviews;
    EditText businessName,telephone,businessWebsite,businessDescription;
    Spinner businessType;
    CheckBox mon,tue,wed,thurs,fri,sat,sun;

    FloatingActionButton saveEditsBtn;
    ImageView profilePicture;

    /**
     * Keys are lowercase weekday names mapped to true, and only checked days are present. Its size
     * is therefore the count of available days, which isInputValid requires to be above zero, and
     * the whole map is passed to the save.
     */
    HashMap<String,Object> availabilityDays = new HashMap<>();

    /**
     * Stays null until onBusinessBasicsLoaded gets a non-null business. While it is null the save
     * button does nothing. A save writes the form values into this same object before storing it.
     */
    BusinessBasics currentBusiness = null;

    /**
     * Request code passed to startActivityForResult in pickProfilePicture and matched again in
     * onActivityResult.
     */
    private final static int PICK_PROFILE_PICTURE = 1;
    /**
     * Set only when a picked image opens. A non-null stream makes a save upload the image after
     * the basics are stored. It is dropped once uploaded, so a later save stores the basics alone.
     */
    private InputStream profile_picture_stream = null;

    /**
     * Display parts of the opening hours, e.g. "2", "05", "PM". They are filled from the loaded
     * business and changed by the two time picker callbacks in onCreate.
     */
    String timeToHour,timeToMinute,timeToFormat,timeFromHour,timeFromMinute,timeFromFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_profile);

        businessName = findViewById(R.id.businessNameSet);
        telephone = findViewById(R.id.businessTelephoneSet);
        businessType = findViewById(R.id.spinnerBusinessSet);
        businessWebsite = findViewById(R.id.businessWebsiteSet);
        timeFrom = findViewById(R.id.businessFromTimeSet);
        timeTo = findViewById(R.id.businessToTimeSet);
        businessDescription = findViewById(R.id.businessDescriptionSet);

        profilePicture = findViewById(R.id.profileset);
        profilePicture.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                pickProfilePicture();
            }
        });

        servicesSet = findViewById(R.id.businessServicesSet);
        portfolioSet = findViewById(R.id.businessPortfolioSet);
        reviews = findViewById(R.id.businessReviewsSet);

        reviews.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityBusinessProfileSet.this,ActivityBusinessReviews.class));
            }
        });


        servicesSet.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityBusinessProfileSet.this,ActivityBusinessAddServices.class));
            }
        });

        portfolioSet.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityBusinessProfileSet.this,ActivityBusinessAddPortfolio.class));
            }
        });

        saveEditsBtn = findViewById(R.id.editBusiness);
        saveEditsBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Validation runs first, so empty fields are flagged even before the business has
                // loaded.
                if(!isInputValid()){
                    return;
                }

                // With no loaded record there is nothing to update. This includes an id for the
                // picture upload.
                if(currentBusiness == null ){//allow edits only if business was actually set
                    return;
                }
                Toast.makeText(getApplicationContext(), "Updating Information", Toast.LENGTH_SHORT).show();
                // The time parts come from the fields, not the TextViews. A save without opening a
                // picker therefore keeps the loaded hours.
                currentBusiness.name = businessName.getText().toString();
                currentBusiness.telephone =  telephone.getText().toString();
                // getSelectedItem works here because the adapter is set further down in onCreate,
                // before any click can happen.
                currentBusiness.type = businessType.getSelectedItem().toString();
                currentBusiness.timeFromHour = timeFromHour;
                currentBusiness.timeFromMinute = timeFromMinute;
                currentBusiness.timeFromFormat = timeFromFormat;
                currentBusiness.timeToHour = timeToHour;
                currentBusiness.timeToMinute = timeToMinute;
                currentBusiness.timeToFormat = timeToFormat;
                currentBusiness.description = businessDescription.getText().toString();
                currentBusiness.website = businessWebsite.getText().toString();

                saveBusinessBasicsToDatabase();
            }
        });

        mon = findViewById(R.id.checkbox_monday_set);
        tue = findViewById(R.id.checkbox_tuesday_set);
        wed = findViewById(R.id.checkbox_wednesday_set);
        thurs = findViewById(R.id.checkbox_thursday_set);
        fri = findViewById(R.id.checkbox_friday_set);
        sat = findViewById(R.id.checkbox_saturday_set);
        sun = findViewById(R.id.checkbox_sunday_set);

        // The positions chosen in onBusinessBasicsLoaded (0 to 3) rely on this array listing
        // Barber, Hair Stylist, Makeup Artist and Nail Artist in that order.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.business_type_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        businessType.setAdapter(adapter);

        // The signed-in user's uid is used as the business id for both loads, so this screen needs
        // a signed-in user. Results return through onLoaded and onBusinessBasicsLoaded, in
        // whatever order they arrive.
        BeautyBoxBackend.getInstance().loadBusinessAvailability(FirebaseAuth.getInstance().getCurrentUser().getUid(),this);
        BeautyBoxBackend.getInstance().loadBusinessBasics(FirebaseAuth.getInstance().getCurrentUser().getUid(),this);

        timeFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the current time, and the false argument makes it a 12-hour
                // picker.
                final Calendar calendar = Calendar.getInstance();

                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);

                // time picker dialog
                TimePickerDialog picker = new TimePickerDialog(ActivityBusinessProfileSet.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker tp, int sHour, int sMinute) {
                        calendar.set(Calendar.HOUR_OF_DAY, sHour);
                        calendar.set(Calendar.MINUTE, sMinute);

                        // set current time into textview
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int min = calendar.get(Calendar.MINUTE);

                        // Converts the 24-hour hour to 12-hour form. For example 0 becomes 12 AM,
                        // 12 becomes 12 PM, 15 becomes 3 PM and 9 becomes 9 AM. The 0 case uses +=
                        // 12 on a starting value of 0.
                        int hourValue = 0;
                        String timeFormat = "";
                        if (hour == 0) {

                            hourValue += 12;
                            timeFormat = "AM";
                        } else if (hour == 12) {

                            hourValue = hour;
                            timeFormat = "PM";
                        } else if (hour > 12) {

                            hourValue = hour - 12;
                            timeFormat = "PM";
                        } else {

                            hourValue = hour;
                            timeFormat = "AM";
                        }

                        String minuteString = "";
                        // Pads single-digit minutes, so 5 becomes "05" and the text reads 9:05 AM
                        // rather than 9:5 AM.
                        if (min < 10) {

                            minuteString = String.valueOf(0) + String.valueOf(min);
                        } else {

                            minuteString = String.valueOf(min);
                        }

                        // Shown as e.g. "3:07 PM". The three parts are also kept separately
                        // because the business record stores them that way.
                        String timetext = String.valueOf(hourValue) + ":" + minuteString + " " + timeFormat;
                        timeFromHour = String.valueOf(hourValue);
                        timeFromMinute = minuteString;
                        timeFromFormat = timeFormat;
                        timeFrom.setText(timetext);
                    }
                }, hour, minute, false);
                picker.show();
            }
        });

        // Same conversion as the opening-time picker, but it writes the closing-time fields and
        // TextView.
        timeTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar calendar = Calendar.getInstance();

                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);

                // time picker dialog
                TimePickerDialog picker = new TimePickerDialog(ActivityBusinessProfileSet.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker tp, int sHour, int sMinute) {
                        calendar.set(Calendar.HOUR_OF_DAY, sHour);
                        calendar.set(Calendar.MINUTE, sMinute);

                        // set current time into textview
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int min = calendar.get(Calendar.MINUTE);

                        int hourValue = 0;
                        String timeFormat = "";
                        if (hour == 0) {

                            hourValue += 12;
                            timeFormat = "AM";
                        } else if (hour == 12) {

                            hourValue = hour;
                            timeFormat = "PM";
                        } else if (hour > 12) {

                            hourValue = hour - 12;
                            timeFormat = "PM";
                        } else {

                            hourValue = hour;
                            timeFormat = "AM";
                        }

                        String minuteString = "";
                        if (min < 10) {

                            minuteString = String.valueOf(0) + String.valueOf(min);
                        } else {

                            minuteString = String.valueOf(min);
                        }

                        String timetext = String.valueOf(hourValue) + ":" + minuteString + " " + timeFormat;
                        timeToHour = String.valueOf(hourValue);
                        timeToMinute = minuteString;
                        timeToFormat = timeFormat;
                        timeTo.setText(timetext);

                        // Epoch milliseconds of today's date at the picked time. It is only logged
                        // and is not stored.
                        long timeInLong = calendar.getTime().getTime();
                        Log.d("timestamp,time","" + timeInLong);
                    }
                }, hour, minute, false);

                picker.show();
            }
        });
    }

    /**
     * Stores currentBusiness with availabilityDays. On success, if no picture is pending, it only
     * reports. Otherwise it uploads the stream and then writes the returned URL into
     * profileImageUrl. "Saved Successfully" appears only after that last write succeeds.
     */
    private void saveBusinessBasicsToDatabase(){

        BeautyBoxBackend.getInstance().saveNewBusinessToDatabase(currentBusiness, availabilityDays,new BeautyBoxBackend.OnBusinessBasicsSavedListener(){

            @Override
            public void onSaved(final BusinessBasics business) {

                // A null stream means no new picture was picked, or the last one has already been
                // uploaded.
                if(profile_picture_stream == null){
                    Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(getApplicationContext(), "Uploading Image", Toast.LENGTH_SHORT).show();
                    BeautyBoxBackend.getInstance().saveBusinessPicturesToDatabase(currentBusiness.id, profile_picture_stream, new BeautyBoxBackend.OnPictureSavedListener() {
                        @Override
                        public void onSaved(Uri uri) {
                            // The stream is dropped as soon as the upload reports success, before
                            // the URL write finishes. A later save then never uploads it again.
                            profile_picture_stream = null;
                            // Writes the URL string into the profileImageUrl field of the business
                            // record. onBusinessBasicsLoaded later reads that field to show the
                            // picture with Glide.
                            BeautyBoxBackend.getInstance().getReference().child("business_basics").child(business.id).child("profileImageUrl").setValue(uri.toString()).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onFailed() {
                            // On upload failure the stream is kept, so the next save tries the
                            // upload again.
                            Toast.makeText(getApplicationContext(), "Error Saving, Please Try Again", Toast.LENGTH_LONG).show();

                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(getApplicationContext(), "Error Saving, Please Try Again", Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    public void onBusinessBasicsLoaded(BusinessBasics currentBusiness) {

        // A null result leaves the form empty and currentBusiness null, which makes the save
        // button do nothing.
        if(currentBusiness == null){
            return;
        }

        this.currentBusiness = currentBusiness;

        businessName.setText(currentBusiness.name);
        telephone.setText(currentBusiness.telephone);
        businessDescription.setText(currentBusiness.description);

        // The picture and website are set only when present. Name, telephone and description are
        // set directly.
        if(currentBusiness.profileImageUrl != null){
            Glide.with(getApplicationContext()).load(Uri.parse(currentBusiness.profileImageUrl)).into(profilePicture);
        }

        if(currentBusiness.website != null){
            businessWebsite.setText(currentBusiness.website);
        }

        // Copying the stored parts into the fields lets a save keep them unchanged when neither
        // picker is used.
        timeFromHour = currentBusiness.timeFromHour;
        timeFromMinute = currentBusiness.timeFromMinute;
        timeFromFormat = currentBusiness.timeFromFormat;
        timeToHour = currentBusiness.timeToHour;
        timeToMinute = currentBusiness.timeToMinute;
        timeToFormat = currentBusiness.timeToFormat;
        timeFrom.setText(timeFromHour + ":" + timeFromMinute + " " + timeFromFormat);
        timeTo.setText(timeToHour + ":" + timeToMinute + " " + timeToFormat);


        // Maps the stored type text to a spinner position. A type matching none of the four leaves
        // the spinner at its current selection.
        if(currentBusiness.type.equals("Barber")){
            businessType.setSelection(0);
        }
        else if(currentBusiness.type.equals("Hair Stylist")){
            businessType.setSelection(1);
        }
        else if(currentBusiness.type.equals("Makeup Artist")){
            businessType.setSelection(2);
        }
        else if(currentBusiness.type.equals("Nail Artist")){
            businessType.setSelection(3);
        }

    }

    /**
     * Checks name, description, telephone and then days, in that order. It stops at the first
     * failure, focusing and flagging that field. Website and hours are not checked. Missing days
     * are reported with a toast, since the checkboxes carry no error text.
     */
    private boolean isInputValid() {

        if (TextUtils.isEmpty(businessName.getText().toString())){
            businessName.requestFocus();

            businessName.setError("Name can't be empty");
            return false;
        }

        if (TextUtils.isEmpty(businessDescription.getText().toString())) {
            businessDescription.requestFocus();

            businessDescription.setError("Description can't be empty");
            return false;

        }

        if (TextUtils.isEmpty(telephone.getText().toString())) {
            telephone.requestFocus();

            telephone.setError("Telephone can't be empty");
            return false;

        }

        if(availabilityDays.size() == 0){
            Toast.makeText(getApplicationContext(),"Please select at least one day of availability",Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a completed pick under PICK_PROFILE_PICTURE is handled. A cancelled pick leaves any
        // earlier picked stream in place.
        if (requestCode != PICK_PROFILE_PICTURE || resultCode != RESULT_OK) return;

        if (data == null) return;

        try {
            // The opened stream is held for the next save. If opening fails,
            // profile_picture_stream keeps its previous value.
            profile_picture_stream = getApplicationContext().getContentResolver().openInputStream(data.getData());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Bitmap selected_profile_picture = null;

        try {
            // The same Uri is decoded again separately just for the preview. A preview failure
            // does not clear the stream opened above.
            selected_profile_picture = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
            profilePicture.setImageBitmap(selected_profile_picture);
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Lets the user choose any image type. The result returns to onActivityResult under
     * PICK_PROFILE_PICTURE.
     */
    public void pickProfilePicture() {
        // Lets the user choose any image type. The result returns to onActivityResult under
        // PICK_PROFILE_PICTURE.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");

        startActivityForResult(intent, PICK_PROFILE_PICTURE);
    }

    /**
     * Public with a single View parameter, the form that Android's android:onClick layout
     * attribute calls. Nothing in this class registers it.
     */
    public void onCheckboxClicked(View view) {

        // Keeps availabilityDays in step with the boxes. Checking adds the day's key with true,
        // and unchecking removes the key, so the map holds checked days only.
        boolean checked = ((CheckBox) view).isChecked();
        // Check which checkbox was clicked
        switch (view.getId()) {
            case R.id.checkbox_monday_set:
                if (checked)
                    availabilityDays.put("monday",true);
                else
                    availabilityDays.remove("monday");
                break;

            case R.id.checkbox_tuesday_set:
                if (checked)
                    availabilityDays.put("tuesday",true);
                else
                    availabilityDays.remove("tuesday");
                break;
            case R.id.checkbox_wednesday_set:
                if (checked)
                    availabilityDays.put("wednesday",true);
                else
                    availabilityDays.remove("wednesday");
                break;
            case R.id.checkbox_thursday_set:
                if (checked)
                    availabilityDays.put("thursday",true);
                else
                    availabilityDays.remove("thursday");
                break;
            case R.id.checkbox_friday_set:
                if (checked)
                    availabilityDays.put("friday",true);
                else
                    availabilityDays.remove("friday");
                break;

            case R.id.checkbox_saturday_set:
                if (checked)
                    availabilityDays.put("saturday",true);
                else
                    availabilityDays.remove("saturday");
                break;

            case R.id.checkbox_sunday_set:
                if (checked)
                    availabilityDays.put("sunday",true);
                else
                    availabilityDays.remove("sunday");
                break;
        }
    }

    @Override
    public void onLoaded(ArrayList<String> availability) {

        // A null list leaves every box unchecked and the map empty, so a save is refused until a
        // day is ticked.
        if(availability == null){
            return;
        }

        // setChecked does not trigger the click handler, so each known day is put into
        // availabilityDays here directly. Names other than the seven lowercase days are ignored.
        for(String day : availability){
            if(day.equals("monday")){
                availabilityDays.put("monday",true);
                mon.setChecked(true);
            }
            else if(day.equals("tuesday")){
                tue.setChecked(true);
                availabilityDays.put("tuesday",true);
            }
            else if(day.equals("wednesday")){
                wed.setChecked(true);
                availabilityDays.put("wednesday",true);
            }
            else if(day.equals("thursday")){
                thurs.setChecked(true);
                availabilityDays.put("thursday",true);
            }
            else if(day.equals("friday")){
                fri.setChecked(true);
                availabilityDays.put("friday",true);
            }
            else if(day.equals("saturday")){
                sat.setChecked(true);
                availabilityDays.put("saturday",true);
            }
            else if(day.equals("sunday")){
                sun.setChecked(true);
                availabilityDays.put("sunday",true);
            }
        }
    }
}

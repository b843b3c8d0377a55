/*
 * Registers a new business: the form gathers the details, the opening and closing times come from
 * two 12-hour time pickers, and the ticked days are kept in availabilityDays. Tapping the sign-up
 * button runs isInputValid, then creates a Firebase Auth account with the email and password; once
 * that succeeds, saveBusinessBasicsToDatabase builds a BusinessBasics from the form and saves it
 * with the day map through BeautyBoxBackend. A successful save signs the new user out and closes
 * the screen. accountCreated lets a second tap after a failed save go straight to the save.
 */
package com.example.fahadsaleem.beautybox.Controller.Activities;

import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.Model.StaticModels.BusinessBasics;
import com.example.fahadsaleem.beautybox.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BusinessSignUp extends AppCompatActivity {
    private static String TAG = "BusinessSignUp";
    EditText businessName;
    EditText businessEmail;
    EditText businessPassword;
    EditText businessPasswordConfirmation;
    EditText businessTelephone;
    Spinner businessType;
    EditText businessAddress;
    FloatingActionButton signUpBusiness;
    EditText businessDescription;
    private FirebaseAuth firebaseAuth;
    TextView timeFrom;
    TextView timeTo;
    /**
     * Parts of the opening time as written by the timeFrom picker; they stay null until a time is
     * chosen and go into BusinessBasics unchanged, with the hour unpadded and the minute two
     * digits.
     */
    String timeFromHour;
    String timeFromMinute;
    String timeFromFormat;
    /**
     * Parts of the closing time, filled by the timeTo picker in the same format as the opening
     * ones.
     */
    String timeToHour;
    String timeToMinute;
    String timeToFormat;
    /**
     * Keys are lowercase day names, each mapped to true, and an unticked day is removed rather
     * than set to false, so the map's size is the number of ticked days; isInputValid needs it to
     * be above zero.
     */
    HashMap<String,Object> availabilityDays;
    ImageView businessPasswordToggle;
    ImageView businessPasswordConfirmationToggle;
    ScrollView container;
    /**
     * Set once this screen has created the account, so a retry after a failed save of the record
     * saves it again instead of creating the account twice.
     */
    private boolean accountCreated = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_signup);
        businessName = findViewById(R.id.businessNameSignup);
        businessEmail = findViewById(R.id.businessEmailSignup);
        businessPassword = findViewById(R.id.businessPasswordSignup);
        businessDescription = findViewById(R.id.businessDescriptionSignup);
        businessPasswordConfirmation = findViewById(R.id.businessPasswordSignupConfirmation);
        businessTelephone = findViewById(R.id.businessTelephoneSignup);
        businessType = findViewById(R.id.spinnerBusinessType);
        timeFrom = findViewById(R.id.businessFromTimeSignup);
        timeTo = findViewById(R.id.businessToTimeSignup);
        businessAddress = findViewById(R.id.businessAddressSignup);
        container = findViewById(R.id.container_business_signup);
        businessPasswordToggle = findViewById(R.id.businessPasswordToggle);
        businessPasswordConfirmationToggle = findViewById(R.id.businessPasswordConfirmationToggle);
        // The visibility flags are AtomicBooleans because the anonymous listeners below cannot
        // reassign a captured local; each starts false, so the first tap on a toggle shows its
        // password in plain text.
        final AtomicBoolean businessPasswordBoolean = new AtomicBoolean();
        final AtomicBoolean businessPasswordConfirmationBoolean = new AtomicBoolean();
        signUpBusiness = findViewById(R.id.signUpBusiness);
        firebaseAuth = FirebaseAuth.getInstance();
        availabilityDays = new HashMap<>();
        signUpBusiness.setOnClickListener(signUpBusinessClickListener);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.business_type_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        businessType.setAdapter(adapter);
        businessPasswordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(businessPasswordBoolean.get()){
                    // The getDrawable overload that takes a theme exists only from Lollipop, so
                    // older versions use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        businessPasswordToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_invisible, getApplicationContext().getTheme()));
                    } else {
                        businessPasswordToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_invisible));
                    }
                // A PasswordTransformationMethod masks the text, and a null method shows it
                // plainly.
                businessPassword.setTransformationMethod(new PasswordTransformationMethod());
                businessPasswordBoolean.set(false);
                }else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        businessPasswordToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_visible, getApplicationContext().getTheme()));
                    } else {
                        businessPasswordToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_visible));
                    }
                    businessPassword.setTransformationMethod(null);
                    businessPasswordBoolean.set(true);
                }
            }
        });
        // Works like the toggle above for the confirmation field, with its own flag so the two
        // fields switch independently.
        businessPasswordConfirmationToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(businessPasswordConfirmationBoolean.get()){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        businessPasswordConfirmationToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_invisible, getApplicationContext().getTheme()));
                    } else {
                        businessPasswordConfirmationToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_invisible));
                    }
                    businessPasswordConfirmation.setTransformationMethod(new PasswordTransformationMethod());
                    businessPasswordConfirmationBoolean.set(false);
                }else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        businessPasswordConfirmationToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_visible, getApplicationContext().getTheme()));
                    } else {
                        businessPasswordConfirmationToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_visible));
                    }
                    businessPasswordConfirmation.setTransformationMethod(null);
                    businessPasswordConfirmationBoolean.set(true);
                }
            }
        });
        timeFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at the current time, and the final false argument puts it in
                // 12-hour mode.
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                new TimePickerDialog(BusinessSignUp.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int minutes = calendar.get(Calendar.MINUTE);
                        String aMpM = "";
                        String updatedTime = "";
                        // Turns the 24-hour pick into 12-hour parts: hour 0 becomes 12 AM, 12
                        // stays 12 PM, 13 to 23 lose 12 and are PM, and 1 to 11 are AM; 18:07
                        // gives "6:07 PM" and 0:30 gives "12:30 AM".
                        if(hour==0){
                            hour+=12;
                            aMpM = "AM";
                        }else if (hour==12){
                            aMpM = "PM";
                        }else if(hour>12){
                            hour-=12;
                            aMpM = "PM";
                        } else{
                            aMpM = "AM";
                        }

                        String minuteString;
                        // Minutes below ten get a leading zero, so 5 becomes "05" and the stored
                        // minute always has two digits.
                        if (minutes<10){
                            minuteString = String.valueOf(0) + String.valueOf(minutes);
                        }else {
                            minuteString = String.valueOf(minutes);
                        }
                        updatedTime = String.valueOf(hour) + ":" + minuteString + " " + aMpM;
                        // Once a time has been picked, the text set on timeFrom is what
                        // isInputValid checks for an opening time.
                        timeFromHour = String.valueOf(hour);
                        timeFromMinute=minuteString;
                        timeFromFormat = aMpM;
                        timeFrom.setText(updatedTime);
                    }
                }, hour, minute, false).show();
            }
        });
        // Same conversion and padding as the opening-time picker, stored in the timeTo fields; it
        // also logs the picked moment as epoch milliseconds.
        timeTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);

                new TimePickerDialog(BusinessSignUp.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int minutes = calendar.get(Calendar.MINUTE);
                        String aMpM = "";
                        String updatedTime = "";
                        if(hour==0){
                            hour+=12;
                            aMpM = "AM";
                        }else if (hour==12){
                            aMpM = "PM";
                        }else if(hour>12){
                            hour-=12;
                            aMpM = "PM";
                        } else{
                            aMpM = "AM";
                        }

                        String minuteString;
                        if (minutes<10){
                            minuteString = String.valueOf(0) + String.valueOf(minutes);
                        }else {
                            minuteString = String.valueOf(minutes);
                        }
                        updatedTime = String.valueOf(hour) + ":" + minuteString + " " + aMpM;
                        timeToHour = String.valueOf(hour);
                        timeToMinute = minuteString;
                        timeToFormat = aMpM;
                        timeTo.setText(updatedTime);
                        Log.d("timestamp,time", String.valueOf(calendar.getTime().getTime()));

                    }
                }, hour, minute, false).show();
            }
        });
    }

    /**
     * Does nothing until every field passes isInputValid, so neither the account nor the record is
     * touched while a field is still wrong.
     */
    View.OnClickListener signUpBusinessClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(isInputValid())) {
                return;
            }
            // On this path the record is built from the form as it reads now, including any edits
            // made since the first try.
            if (accountCreated) {
                saveBusinessBasicsToDatabase();
                return;
            }
                // Passing the activity ties the completion listener to it, so the listener is
                // dropped when the activity stops.
                firebaseAuth.createUserWithEmailAndPassword(businessEmail.getText().toString(), businessPassword.getText().toString())
                        .addOnCompleteListener(BusinessSignUp.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                // The record is written only after the account exists, because it
                                // needs the new user's uid. A failed account creation is
                                // logged and its reason shown, and the form stays filled.
                                if (task.isSuccessful()) {
                                    Log.d(TAG, "createBusinessWithEmail:success");
                                    accountCreated = true;
                                    saveBusinessBasicsToDatabase();
                                } else {
                                    Log.w(TAG, "createBusinessWithEmail:failure", task.getException());
                                    Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }};

            /**
             * Needs a signed-in user, because the record's user id comes from getCurrentUser; it
             * is reached only after account creation has succeeded, either in that callback or on
             * a later tap while accountCreated is true. Four constructor arguments are passed as
             * null because this form does not collect them.
             */
            private void saveBusinessBasicsToDatabase(){
            BusinessBasics businessBasics = new BusinessBasics(
                    businessEmail.getText().toString(),
                    businessName.getText().toString(),
                    businessAddress.getText().toString(),
                    businessTelephone.getText().toString(),
                    businessType.getSelectedItem().toString(),
                    firebaseAuth.getCurrentUser().getUid(),timeFromHour,timeFromMinute,timeFromFormat,timeToHour,timeToMinute,timeToFormat,null,null,businessDescription.getText().toString(),null,null
                    );
        // Signing out happens only after the save succeeds, so a failed save keeps the user signed
        // in and on this screen for another try, which saves the record again.
        BeautyBoxBackend.getInstance().saveNewBusinessToDatabase(businessBasics, availabilityDays,new BeautyBoxBackend.OnBusinessBasicsSavedListener() {
            @Override
            public void onSaved(BusinessBasics businessBasicsSaved) {
                // Signing out before finish means the new business has to log in on its own
                // afterwards.
                FirebaseAuth.getInstance().signOut();
                finish();
            }

            @Override
            public void onFailure() {
                // The form and accountCreated are left as they are, so tapping the button again
                // retries only the save.
                Toast.makeText(getApplicationContext(), "Error Signing Up, Please Try Again", Toast.LENGTH_LONG).show();
            }
        });


    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, which gets focus and an
     * error message. Emptiness checks come first, then the password match and the email format, so
     * an empty email reports "Email can't be empty" and never reaches the format error. Any six
     * characters pass the length check. The day and time checks come last and focus no field:
     * missing days get a toast, and a missing time puts an error on its label and scrolls to the
     * bottom, where the time pickers sit.
     */
    private boolean isInputValid(){
        if(TextUtils.isEmpty(businessName.getText().toString())){
            businessName.requestFocus();
            businessName.setError("Name can't be empty");
            return false;
        }else if(TextUtils.isEmpty(businessEmail.getText().toString())){
            businessEmail.requestFocus();
            businessEmail.setError("Email can't be empty");
            return false;
        }else if(TextUtils.isEmpty(businessAddress.getText().toString())){
            businessAddress.requestFocus();
            businessAddress.setError("Address can't be empty");
            return false;
        }else if(TextUtils.isEmpty(businessPassword.getText().toString()))
        {
            businessPassword.requestFocus();
            businessPassword.setError("Password can't be empty");
            return false;
        }else if(TextUtils.isEmpty(businessDescription.getText().toString()))
        {
            businessDescription.requestFocus();
            businessDescription.setError("Description can't be empty");
            return false;
        }else if(TextUtils.isEmpty(businessPasswordConfirmation.getText().toString()))
        {
            businessPasswordConfirmation.requestFocus();
            businessPasswordConfirmation.setError("Confirmation password can't be empty");
            return false;
        }else if (!(businessPassword.getText().toString().equals(businessPasswordConfirmation.getText().toString()))){
            businessPasswordConfirmation.requestFocus();
            businessPasswordConfirmation.setError("Passwords must match");
            return false;
        }else if(TextUtils.isEmpty(businessTelephone.getText().toString()))
        {
            businessTelephone.requestFocus();
            businessTelephone.setError("Telephone can't be empty");
            return false;
        }else if(!(isValidEmail(businessEmail.getText().toString()))){
            businessEmail.requestFocus();
            businessEmail.setError("Email must be valid");
            return false;
        }else if(businessPassword.getText().toString().length()<6)
        {
            businessPassword.requestFocus();
            businessPassword.setError("Password must be 6 digits long");
            return false;
        }else if(availabilityDays.size()==0){
            Toast.makeText(getApplicationContext(),"Please select at least one day of availability",Toast.LENGTH_SHORT).show();
            return false;
        }else if(TextUtils.isEmpty(timeFrom.getText().toString()))
        {
            timeFrom.setError("Please select opening time");
            container.fullScroll(ScrollView.FOCUS_DOWN);
            return false;
        }else if(TextUtils.isEmpty(timeTo.getText().toString()))
        {
            timeTo.setError("Please select closing time");
            container.fullScroll(ScrollView.FOCUS_DOWN);
            return false;
        }else{
            return true;
        }
    }

    public boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    /**
     * Called with the checkbox that was clicked, after its checked state has already changed, and
     * keeps availabilityDays in step with the boxes. It uses the same lowercase names that
     * BusinessProfileActivity.onLoaded compares against, and ids not listed here change nothing.
     */
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        // Check which checkbox was clicked
        switch(view.getId()) {
            // Ticking adds the day with true and unticking removes it, so repeated taps never
            // leave a false entry or a duplicate.
            case R.id.checkbox_monday:
                if (checked){
                    availabilityDays.put("monday",true);}
                else{
                    availabilityDays.remove("monday");}
                break;
            case R.id.checkbox_tuesday:
                if (checked){
                    availabilityDays.put("tuesday",true);}
                else{
                    availabilityDays.remove("tuesday");}
                break;
            case R.id.checkbox_wednesday:
                if (checked)
                {
                    availabilityDays.put("wednesday",true);
                }else {
                    availabilityDays.remove("wednesday");
                }
                break;
            case R.id.checkbox_thursday:
                if (checked) {
                    availabilityDays.put("thursday",true);
                }
                else {
                    availabilityDays.remove("thursday");
                }
                break;
            case R.id.checkbox_friday:
                if (checked) {
                    availabilityDays.put("friday",true);
                }else {
                    availabilityDays.remove("friday");}
                break;
            case R.id.checkbox_saturday:
                if (checked) {
                    availabilityDays.put("saturday",true);
                }else{
                    availabilityDays.remove("saturday");}
                break;
            case R.id.checkbox_sunday:
                if (checked)
                {
                    availabilityDays.put("sunday",true);
                }else{
                    availabilityDays.remove("sunday");
                }
                break;
        }
    }


}

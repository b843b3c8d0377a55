/*
 * Registers a customer. A tap on the button validates the form, creates a Firebase Auth account
 * from the email and password, then stores the name, email, telephone and new user id through
 * BeautyBoxBackend. After the details are saved, the new session is signed out and the screen
 * closes. The accountCreated field links the two steps: once the account exists, later taps skip
 * account creation and only retry the save. Two eye icons switch the password fields between
 * hidden and plain text, each with its own on/off flag.
 */
package com.example.fahadsaleem.beautybox.Controller.Activities;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.Model.StaticModels.CustomerBasics;
import com.example.fahadsaleem.beautybox.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.util.concurrent.atomic.AtomicBoolean;

public class CustomerSignUp extends AppCompatActivity {
    EditText userName;
    EditText userEmail;
    EditText userPassword;
    EditText userPasswordConfirmation;
    EditText userTelephone;
    ImageView userPasswordToggle;
    ImageView userPasswordConfirmationToggle;
    /**
     * Shared by the click listener and the save step; the save reads the user id of the account it
     * just created from this instance's current user.
     */
    private FirebaseAuth firebaseAuth;
    FloatingActionButton signUpUser;
    /**
     * Set once this screen has created the account, so a retry after a failed save of the details
     * saves them again instead of creating the account twice.
     */
    private boolean accountCreated = false;
    private static String TAG = "CustomerSignUp";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_signup);
        userName = findViewById(R.id.userNameSignup);
        userEmail = findViewById(R.id.userEmailSignup);
        userPassword = findViewById(R.id.userPasswordSignup);
        userPasswordConfirmation = findViewById(R.id.userPasswordConfirmationSignup);
        userTelephone = findViewById(R.id.userTelephoneSignup);
        signUpUser = findViewById(R.id.signUpUser);
        firebaseAuth = FirebaseAuth.getInstance();
        signUpUser.setOnClickListener(signUpUserClickListener);
        userPasswordToggle = findViewById(R.id.userPasswordToggle);
        userPasswordConfirmationToggle = findViewById(R.id.userPasswordConfirmationToggle);
        // Local flags for the two eye icons. The anonymous listeners can only capture a final
        // local, so the AtomicBoolean serves as the mutable holder they flip; true means the text
        // is shown in plain.
        final AtomicBoolean userPasswordBoolean = new AtomicBoolean();
        final AtomicBoolean userPasswordConfirmationBoolean = new AtomicBoolean();
        userPasswordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown state: put the masking back and switch to the closed-eye icon. The hidden
                // state does the reverse below.
                if(userPasswordBoolean.get())
                {
                    // The themed getDrawable overload exists only from Lollipop (API 21), so older
                    // versions use the one-argument form.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        userPasswordToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_invisible, getApplicationContext().getTheme()));
                    } else {
                        userPasswordToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_invisible));
                    }
                    userPassword.setTransformationMethod(new PasswordTransformationMethod());
                    userPasswordBoolean.set(false);
                }
                else
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        userPasswordToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_visible, getApplicationContext().getTheme()));
                    } else {
                        userPasswordToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_visible));
                    }
                    // A null transformation method shows the characters as typed.
                    userPassword.setTransformationMethod(null);
                    userPasswordBoolean.set(true);
                }
            }
        });
        // Same toggle as above, for the confirmation field, with its own independent flag.
        userPasswordConfirmationToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(userPasswordConfirmationBoolean.get())
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        userPasswordConfirmationToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_invisible, getApplicationContext().getTheme()));
                    } else {
                        userPasswordConfirmationToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_invisible));
                    }
                    userPasswordConfirmation.setTransformationMethod(new PasswordTransformationMethod());
                    userPasswordConfirmationBoolean.set(false);
                }
                else
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        userPasswordConfirmationToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_visible, getApplicationContext().getTheme()));
                    } else {
                        userPasswordConfirmationToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_visible));
                    }
                    userPasswordConfirmation.setTransformationMethod(null);
                    userPasswordConfirmationBoolean.set(true);
                }
            }
        });
    }
    View.OnClickListener signUpUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Validation stops at the first bad field, focusing it and showing its error, so
            // nothing is sent until the whole form passes.
            if(!isInputValid())
            {
                return;
            }
            // Once Auth holds the account, creating it again would fail because the email is
            // already registered, so only the save is repeated.
            if(accountCreated)
            {
                saveUserBasicsToDatabase();
                return;
            }
            // Asynchronous. Because the listener is registered with this activity, Firebase drops
            // it if the activity stops before the result arrives.
            firebaseAuth.createUserWithEmailAndPassword(userEmail.getText().toString(), userPassword.getText().toString())
                    .addOnCompleteListener(CustomerSignUp.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Account created, store the customer's details
                                Log.d(TAG, "createUserWithEmail:success");
                                // Set before the save, so a failed save leaves the flag on for the
                                // retry path above.
                                accountCreated = true;
                                saveUserBasicsToDatabase();
                            } else {
                                Log.w(TAG, "createUserWithEmail:failure", task.getException());
                                // Says why, e.g. that the email is already in use.
                                Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    };

    /**
     * Builds the customer record from the form text as it is at call time and the uid of the
     * signed-in account, then hands it to the backend. Must run only after the Auth account
     * exists, since getCurrentUser() is dereferenced here. A retry stores whatever the fields hold
     * at that moment.
     */
    private void saveUserBasicsToDatabase()
    {
        CustomerBasics user = new CustomerBasics(userEmail.getText().toString(),userName.getText().toString(),userTelephone.getText().toString(),
                firebaseAuth.getCurrentUser().getUid(),null);
        BeautyBoxBackend.getInstance().saveNewCustomerToDatabase(user, new BeautyBoxBackend.OnCustomerBasicsSaved() {
            @Override
            public void onSaved(CustomerBasics basics) {
                // Signing out before closing ends the session that account creation opened.
                firebaseAuth.signOut();
                finish();
            }

            @Override
            public void onFailure() {
                // The auth account already exists at this point; only a message is shown, and the
                // user stays signed in and on the form, where a retry saves the details again.
                Toast.makeText(getApplicationContext(),"Error Signing Up, Please Try Again",Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Checks run in a fixed order: each field for emptiness in form order, then that the two
     * passwords match, then the email format, then the password length. Only the first failure is
     * reported. Example: a name, a valid email, a telephone and "abc12" in both password fields
     * pass every check up to the last, then fail on length 5 < 6.
     */
    private boolean isInputValid()
    {
        if(TextUtils.isEmpty(userName.getText().toString()))
        {
            userName.requestFocus();
            userName.setError("Name can't be empty");
            return false;
        }
        if(TextUtils.isEmpty(userEmail.getText().toString()))
        {
            userEmail.requestFocus();
            userEmail.setError("Email can't be empty");
            return false;
        }
        if(TextUtils.isEmpty(userPassword.getText().toString()))
        {
            userPassword.requestFocus();
            userPassword.setError("Password can't be empty");
            return false;
        }
        if(TextUtils.isEmpty(userPasswordConfirmation.getText().toString()))
        {
            userPasswordConfirmation.requestFocus();
            userPasswordConfirmation.setError("Confirmation password can't be empty");
            return false;
        }
        // Exact string comparison, with case and spaces included.
        if(!userPassword.getText().toString().equals(userPasswordConfirmation.getText().toString()))
        {
            userPasswordConfirmation.requestFocus();
            userPasswordConfirmation.setError("Passwords must match");
            return false;
        }
        if(TextUtils.isEmpty(userTelephone.getText().toString()))
        {
            userTelephone.requestFocus();
            userTelephone.setError("Telephone can't be empty");
            return false;
        }
        if(!isValidEmail(userEmail.getText().toString()))
        {
            userEmail.requestFocus();
            userEmail.setError("Email must be valid");
            return false;
        }
        // Six characters is Firebase Auth's minimum password length, so a short password is caught
        // here before any network call; the count is of characters of any kind.
        if(userPassword.getText().toString().length() < 6)
        {
            userPassword.requestFocus();
            userPassword.setError("Password must be 6 digits long");
            return false;
        }
        return  true;
    }
    /**
     * Empty text returns false without running the pattern. Otherwise the whole text, not just a
     * part of it, must match Android's EMAIL_ADDRESS pattern.
     */
    public boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}

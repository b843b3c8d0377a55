/*
 * Signs in customer accounts. It follows the same steps as BusinessLoginFragment, with the roles
 * swapped. Input is validated on the device, Firebase Auth signs the user in, and the backend's
 * user type decides what happens next. Type "1" opens UserMainActivity and clears the login task,
 * while a missing type or type "2" is signed out with the shared failure toast. onViewCreated sets
 * firebaseAuth and attaches the listeners, so firebaseAuth is assigned before any click.
 */
package com.example.fahadsaleem.beautybox.Controller.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fahadsaleem.beautybox.Controller.Activities.ActivityPasswordReset;
import com.example.fahadsaleem.beautybox.Controller.Activities.CustomerSignUp;
import com.example.fahadsaleem.beautybox.Controller.Activities.UserMainActivity;
import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class UserLoginFragment extends Fragment {

    TextView userSignUpTV;
    TextView userResetPasswordTV;
    EditText userLoginEmail;
    EditText userLoginPassword;
    Button userLoginButton;
    FirebaseAuth firebaseAuth;

    View.OnClickListener userSignUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getActivity(), CustomerSignUp.class));
        }
    };
    /**
     * There are three stages, local checks, then the credential sign-in, then the type lookup, and
     * each later stage runs only after the one before succeeds.
     */
    View.OnClickListener userLoginButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Returning here keeps invalid input from ever reaching Firebase.
            if(!isInputValid())
                return;
            firebaseAuth.signInWithEmailAndPassword(userLoginEmail.getText().toString(), userLoginPassword.getText().toString()).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if(task.isSuccessful()) {
                        FirebaseUser user = firebaseAuth.getCurrentUser();
                        // Credentials alone are not enough, because the stored user type chooses
                        // between entering the app and signing out again.
                        BeautyBoxBackend.getInstance().checkUserType(user.getUid(), new BeautyBoxBackend.OnUserTypeCheckedListener() {
                            @Override
                            public void onUserTypeChecked(String userType) {
                                if(userType == null){
                                    // An account with no type record is signed out at once, so no
                                    // session survives.
                                    FirebaseAuth.getInstance().signOut();
                                    Toast.makeText(getContext(), "Sign In unsuccessful", Toast.LENGTH_LONG).show();
                                }
                                else if(userType.equals("1")){
                                    Intent intent = new Intent(getContext(), UserMainActivity.class);
                                    // These flags, with finishing the host activity, drop the
                                    // login screens from the back stack, so Back from
                                    // UserMainActivity does not lead here.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                                else if(userType.equals("2")){
                                    // A business account (type "2") is signed out here and has to
                                    // use the business login instead.
                                    FirebaseAuth.getInstance().signOut();
                                    Toast.makeText(getContext(), "Sign In unsuccessful", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                    else
                    {
                        // The same text as a rejected account type, so the message does not say
                        // which check failed.
                        Toast.makeText(getContext(), "Sign In unsuccessful", Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
    };

    /**
     * The framework re-creates fragments through this public no-argument constructor.
     */
    public UserLoginFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.fragment_user_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userSignUpTV = view.findViewById(R.id.userSignUpBtn);
        userResetPasswordTV = view.findViewById(R.id.userResetPassword);
        userLoginEmail = view.findViewById(R.id.userEmailLogin);
        userLoginPassword = view.findViewById(R.id.userPasswordLogin);
        userLoginButton = view.findViewById(R.id.userLoginBtn);
        // Assigned here, before the login listener that uses it is attached.
        firebaseAuth = FirebaseAuth.getInstance();
        userLoginButton.setOnClickListener(userLoginButtonClickListener);
        userSignUpTV.setOnClickListener(userSignUpClickListener);
        userResetPasswordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ActivityPasswordReset.class));
            }
        });
    }
    private boolean isInputValid(){
        if(TextUtils.isEmpty(userLoginEmail.getText().toString())){
            userLoginEmail.requestFocus();
            userLoginEmail.setError("Email can't be empty");
            return false;
        }
        else if(!isValidEmail(userLoginEmail.getText().toString())){
            userLoginEmail.requestFocus();
            userLoginEmail.setError("Email must be valid");
            return false;
        }
        else if(TextUtils.isEmpty(userLoginPassword.getText().toString())){
            userLoginPassword.requestFocus();
            userLoginPassword.setError("Password can't be empty");
            return false;
        }
        else if(userLoginPassword.getText().toString().length()<6){
            userLoginPassword.requestFocus();
            userLoginPassword.setError("Password must be 6 digits long");
            return false;
        }
        return true;
    }

    /**
     * Returns false for null or empty input without running the match. Otherwise the whole text
     * must match Android's built-in email pattern.
     */
    public boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target))
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}

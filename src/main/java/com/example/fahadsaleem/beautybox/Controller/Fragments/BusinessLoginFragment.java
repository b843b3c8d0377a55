/*
 * Signs in business accounts. The email and password are checked on the device, then sent to
 * Firebase Auth, and the account type is looked up through the backend. Only type "2" goes on to
 * BusinessMainActivity, and the login task is cleared behind it. A missing type or type "1" is
 * signed out again, with the same toast that a failed sign-in shows. The click listeners are
 * fields that onViewCreated attaches, and firebaseAuth is assigned there as well, so it is set
 * before any click can use it.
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
import com.example.fahadsaleem.beautybox.Controller.Activities.BusinessMainActivity;
import com.example.fahadsaleem.beautybox.Controller.Activities.BusinessSignUp;
import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class BusinessLoginFragment extends Fragment {

    TextView businessSignUpTV;
    TextView businessPasswordResetTV;
    EditText businessLoginEmail;
    EditText businessLoginPassword;
    Button businessLoginButton;
    FirebaseAuth firebaseAuth;

    View.OnClickListener businessSignUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getActivity(), BusinessSignUp.class));
        }
    };
    /**
     * The flow runs in this order: local validation, then Firebase sign-in, then the type lookup,
     * and each step runs only if the one before succeeded.
     */
    View.OnClickListener businessLoginButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Invalid input stops here, before any network call.
            if(!isInputValid())
                return;
            firebaseAuth.signInWithEmailAndPassword(businessLoginEmail.getText().toString(), businessLoginPassword.getText().toString()).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if(task.isSuccessful())
                    {
                        FirebaseUser user = firebaseAuth.getCurrentUser();
                        // A successful sign-in alone does not admit the account. The user type
                        // returned by the backend decides which screen, if any, opens.
                        BeautyBoxBackend.getInstance().checkUserType(user.getUid(), new BeautyBoxBackend.OnUserTypeCheckedListener() {
                            @Override
                            public void onUserTypeChecked(String userType) {
                                // If no type is found, the fresh session is ended so that no
                                // signed-in state is left behind.
                                if(userType == null){
                                    FirebaseAuth.getInstance().signOut();
                                    Toast.makeText(getContext(), "Sign In unsuccessful", Toast.LENGTH_LONG).show();
                                }
                                else if(userType.equals("1")){
                                    // Type "1" is the type UserLoginFragment admits, so that
                                    // account is signed out here and must use the other login.
                                    FirebaseAuth.getInstance().signOut();
                                    Toast.makeText(getContext(), "Sign In unsuccessful", Toast.LENGTH_LONG).show();
                                }
                                else if(userType.equals("2")){
                                    Intent intent = new Intent(getActivity(), BusinessMainActivity.class);
                                    // CLEAR_TOP with NEW_TASK, together with finishing the host
                                    // activity, removes the login screens, so Back from the
                                    // business main screen does not return here.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }
                        });

                    }
                    else
                    {
                        // Failed credentials get the same message as a wrong account type.
                        Toast.makeText(getContext(), "Sign In unsuccessful", Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
    };

    /**
     * Fragments need a public no-argument constructor so that the framework can re-create them.
     */
    public BusinessLoginFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_business_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        businessSignUpTV = view.findViewById(R.id.businessSignUpBtn);
        businessPasswordResetTV = view.findViewById(R.id.businessResetPassword);
        businessLoginEmail = view.findViewById(R.id.businessEmailLogin);
        businessLoginPassword = view.findViewById(R.id.businessPasswordLogin);
        businessLoginButton = view.findViewById(R.id.businessBtnLogin);
        businessSignUpTV.setOnClickListener(businessSignUpClickListener);
        businessLoginButton.setOnClickListener(businessLoginButtonClickListener);
        // Assigned here, before any click can reach businessLoginButtonClickListener, which reads
        // it.
        firebaseAuth = FirebaseAuth.getInstance();
        businessPasswordResetTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ActivityPasswordReset.class));
            }
        });
    }

    /**
     * The checks run in order and stop at the first failure, which focuses that field and shows
     * its error. For example, with both the email and the password empty, only the email error
     * appears.
     */
    private boolean isInputValid(){
        if(TextUtils.isEmpty(businessLoginEmail.getText().toString())){
            businessLoginEmail.requestFocus();
            businessLoginEmail.setError("Email can't be empty");
            return false;
        }
        else if(!isValidEmail(businessLoginEmail.getText().toString())){
            businessLoginEmail.requestFocus();
            businessLoginEmail.setError("Email must be valid");
            return false;
        }
        else if(TextUtils.isEmpty(businessLoginPassword.getText().toString())){
            businessLoginPassword.requestFocus();
            businessLoginPassword.setError("Password can't be empty");
            return false;
        }
        else if(businessLoginPassword.getText().toString().length()<6){
            businessLoginPassword.requestFocus();
            businessLoginPassword.setError("Password must be 6 digits long");
            return false;
        }
        return true;
    }

    /**
     * Empty input returns false before the match is tried. Otherwise the whole string must match
     * Android's EMAIL_ADDRESS pattern.
     */
    public boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target))
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}

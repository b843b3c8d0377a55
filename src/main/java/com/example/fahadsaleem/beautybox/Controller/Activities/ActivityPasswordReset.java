/*
 * Sends a Firebase password-reset email to an address the user types. The reset button checks that
 * the field is non-empty and matches Android's email pattern, then clears the status line and asks
 * FirebaseAuth to send the email. The completion callback writes either a green success message or
 * a red error message to the status view. The discard link simply closes the screen.
 */
package com.example.fahadsaleem.beautybox.Controller.Activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.fahadsaleem.beautybox.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

public class ActivityPasswordReset extends AppCompatActivity
{
	EditText emailResetET;
	Button resetPasswordBtn;
	TextView status;
	TextView discardPasswordReset;

	FirebaseAuth mAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		emailResetET = findViewById(R.id.emailResetET);
		resetPasswordBtn = findViewById(R.id.resetPasswordBtn);
		status = findViewById(R.id.statusPasswordReset);
		discardPasswordReset = findViewById(R.id.discardPasswordReset);

		mAuth = FirebaseAuth.getInstance();

		discardPasswordReset.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});


		resetPasswordBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The empty check comes first so the user gets a specific prompt, even though
				// isValidEmail would also reject empty text.
				if(TextUtils.isEmpty(emailResetET.getText().toString()))
				{
					emailResetET.requestFocus();
					emailResetET.setError("Please enter your email address");
					return;
				}
				else
				if(!isValidEmail(emailResetET.getText().toString()))
				{
					emailResetET.requestFocus();
					emailResetET.setError("Email must be valid");
					return;
				}

				// Clears the previous result so an old message does not stay on screen while the
				// new request is pending.
				status.setText("");
				mAuth.sendPasswordResetEmail(emailResetET.getText().toString())
						.addOnCompleteListener(new OnCompleteListener<Void>()
						{
							@Override
							public void onComplete(@NonNull Task<Void> task)
							{
								if(task.isSuccessful())
								{
									status.setText("Email sent successfully. Please follow instructions sent on email");
									status.setTextColor(getResources().getColor(R.color.colorSuccessGreen));
								}
								else
								{
									status.setText("Error while sending email. Please use a valid email or try again");
									status.setTextColor(getResources().getColor(R.color.colorWarningRed));

									// The failure's exception message is logged under the tag
									// error_password, and the user sees only the generic text.
									Log.d("error_password", task.getException().getMessage());
								}
							}
						});
			}
		});

	}
	public boolean isValidEmail(CharSequence target)
	{
		return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
}

/*
 * Lets the signed-in customer edit their name, telephone and profile picture. On creation it asks
 * the backend once for the user's basics, and onLoaded fills the fields and keeps that record in
 * currentCustomer. Saving checks both fields, copies them into the record and stores it. Only
 * after that store succeeds does it upload a picked picture and write the returned link to the
 * record's profileImageUrl under user_basics. Picking goes through an image-pick intent, whose
 * result opens the stream used by the next save and previews the image.
 */
package com.example.fahadsaleem.beautybox.Controller.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.Model.StaticModels.CustomerBasics;
import com.example.fahadsaleem.beautybox.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ActivityCustomerProfileSet extends AppCompatActivity  implements
		BeautyBoxBackend.OnUserBasicsLoaded
{
	/**
	 * Stays null until onLoaded delivers a non-null record, and saving does nothing while it is
	 * null.
	 */
	CustomerBasics currentCustomer = null;

	EditText customerName;
	EditText telephone;
	FloatingActionButton saveEditsBtn;
	ImageView profilePicture;
	/**
	 * Set by the picker result. When it is non-null, saving also uploads the picture after the
	 * basics are stored. It is dropped once uploaded, so a later save stores the basics alone.
	 */
	private InputStream profile_picture_stream = null;

	/**
	 * Request code that onActivityResult matches to recognise the result of this image pick.
	 */
	private static final int PICK_PROFILE_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_customer_profile);
		customerName = findViewById(R.id.customerNameSet);
		telephone = findViewById(R.id.customerTelephoneSet);
		profilePicture = findViewById(R.id.profilesetcustomer);
		saveEditsBtn = findViewById(R.id.editCustomer);

		profilePicture.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				pickProfilePicture();
			}
		});

		saveEditsBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(!isInputValid())
					return;
				// Reached only after validation has passed, so a save pressed before the record
				// arrives returns silently with no toast.
				if(currentCustomer == null) return;
				Toast.makeText(getApplicationContext(), "Updating Information", Toast.LENGTH_SHORT).show();
				currentCustomer.name = customerName.getText().toString();
				currentCustomer.telephone = telephone.getText().toString();

				saveCustomerBasicsToDatabase();
			}
		});

		// The uid is read straight from the current user, so this screen needs someone signed in;
		// the result comes back through onLoaded.
		BeautyBoxBackend.getInstance().loadUserBasicsOnce(FirebaseAuth.getInstance().getCurrentUser().getUid(), this);
	}

	private void saveCustomerBasicsToDatabase()
	{
		BeautyBoxBackend.getInstance().saveNewCustomerToDatabase(currentCustomer, new BeautyBoxBackend.OnCustomerBasicsSaved()
		{
			@Override
			public void onSaved(final CustomerBasics customerBasics)
			{
				// The upload is chained inside the save callback, so a picture is only sent after
				// the basics are stored and currentCustomer.id is usable.
				if(profile_picture_stream == null)
					Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_SHORT).show();
				else
				{
					Toast.makeText(getApplicationContext(), "Uploading Image", Toast.LENGTH_SHORT).show();

					BeautyBoxBackend.getInstance().saveCustomerPicturesToDatabase(currentCustomer.id, profile_picture_stream, new BeautyBoxBackend.OnPictureSavedListener()
					{
						@Override
						public void onSaved(Uri uri)
						{
							// The record was read once, so its copy takes the new link that a
							// later save writes back.
							profile_picture_stream = null;
							currentCustomer.profileImageUrl = uri.toString();
							// Writes only the single profileImageUrl field under user_basics/<id>
							// rather than storing the whole record again, using the id from the
							// saved callback.
							BeautyBoxBackend.getInstance()
									.getReference().child("user_basics").child(customerBasics.id)
									.child("profileImageUrl").setValue(uri.toString()).addOnSuccessListener(new OnSuccessListener<Void>()
							{
								@Override
								public void onSuccess(Void aVoid)
								{
									Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_SHORT).show();

								}
							});

						}

						@Override
						public void onFailed()
						{
							Toast.makeText(getApplicationContext(), "Error Saving, Please Try Again", Toast.LENGTH_LONG).show();

						}
					});
				}
			}

			@Override
			public void onFailure()
			{
				Toast.makeText(getApplicationContext(), "Error Saving, Please Try Again", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Checks the name first and then the telephone, so only the first empty field gets focus and
	 * an error. Text made only of spaces is not empty to TextUtils.isEmpty and passes.
	 */
	private boolean isInputValid()
	{
		if(TextUtils.isEmpty(customerName.getText().toString()))
		{
			customerName.requestFocus();
			customerName.setError("Name can't be empty");
			return false;
		}
		else
		if(TextUtils.isEmpty(telephone.getText().toString()))
		{
			telephone.requestFocus();
			telephone.setError("Telephone can't be empty");
			return false;
		}

		return true;
	}

	public void pickProfilePicture()
	{
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent,PICK_PROFILE_PICTURE);

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick or another request code leaves the earlier stream and preview as they
		// were.
		if (requestCode == PICK_PROFILE_PICTURE && resultCode == RESULT_OK)
		{
			if (data == null)
			{
				return;
			}
			try
			{
				// If opening fails, the field keeps whatever stream it held before, yet the
				// preview below is still attempted.
				profile_picture_stream = getApplicationContext().getContentResolver().openInputStream(data.getData());
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();

			}
			try
			{
				// Decodes the image separately from the stream, so a failure here leaves the old
				// preview while the new stream may still be set for upload.
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
				profilePicture.setImageBitmap(bitmap);


			} catch (IOException e)
			{
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onLoaded(CustomerBasics customer)
	{
		// A null record leaves currentCustomer unset, which keeps the save button inert.
		if(customer == null) return;

		currentCustomer = customer;

		customerName.setText(customer.name);
		telephone.setText(customer.telephone);

		// Without a stored link the layout's default image stays in place.
		if(customer.profileImageUrl != null)
		{
			Glide.with(getApplicationContext()).load(Uri.parse(customer.profileImageUrl)).into(profilePicture);
		}


	}


}

/*
 * Shows a business's portfolio pictures in a two-column grid and lets the signed-in user add new
 * ones from the device's image picker. onCreate sets up the adapter, whose tap callback opens a
 * full-image dialog, then asks BeautyBoxBackend to load the portfolio with this activity as the
 * listener, so the result lands in onAllServicesLoaded. Picking goes out through
 * startActivityForResult and comes back in onActivityResult. There the chosen URI is opened as a
 * stream and handed to addBusinessPortfolio, and its onSaved callback pushes the returned download
 * URL under business_portfolio/<uid> in the database. The stream is kept in a field shared by the
 * result handler and the save callbacks.
 */
package com.example.fahadsaleem.beautybox.Controller.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.Model.Utils.DialogsUtil;
import com.example.fahadsaleem.beautybox.R;
import com.example.fahadsaleem.beautybox.View.Adapters.PortfolioAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class ActivityBusinessAddPortfolio extends AppCompatActivity implements BeautyBoxBackend.OnServicesLoadedListener
{
    RecyclerView portfolioRV;
    PortfolioAdapter adapter;
    FloatingActionButton addPortfolio;
    TextView statusPortfolio;
    /**
     * Request code that ties the picker started in pickPortfolioPicture to the branch in
     * onActivityResult; results with any other code pass through without action.
     */
    private static final int PICK_PORTFOLIO_PICTURE = 1;
    /**
     * Set in onActivityResult from the picked image and cleared only once the database write
     * succeeds, so after a failed save it still points at the last stream.
     */
    private InputStream portfolio_picture_stream = null;
    /**
     * Null when the intent has no "businessId" extra; onCreate then loads the signed-in user's own
     * portfolio instead.
     */
    String businessId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_portfolio);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // layout's toolbar; enabling Up routes taps to onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addPortfolio = findViewById(R.id.addPortfolio);
        statusPortfolio = findViewById(R.id.statusPortfolio);
        portfolioRV = findViewById(R.id.portfolioRV);
        adapter = new PortfolioAdapter(this, new OnImageSelected()
        {
            @Override
            public void onImageSelected(String path)
            {
                // Glide loads the tapped item's path asynchronously into the dialog's fullImage
                // view, using the application context so the load is not bound to this activity's
                // lifecycle.
                Dialog dialog = DialogsUtil.showFullImageDialog(ActivityBusinessAddPortfolio.this);
                ImageView fullImage = dialog.findViewById(R.id.fullImage);
                Glide.with(getApplicationContext()).load(path).into(fullImage);
            }
        });

        // Click listener to add a new image to portfolio
        addPortfolio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPortfolioPicture();
            }
        });

        // Two columns, so pictures fill the grid row by row, two per row.
        portfolioRV.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        portfolioRV.setAdapter(adapter);

        // Load portfolio of business if businessId is available, otherwise load business' own portfolio
        businessId = getIntent().getStringExtra("businessId");
        // Both branches pass this activity as the listener. The else branch dereferences
        // getCurrentUser() directly, so opening this screen without a businessId requires a
        // signed-in user.
        if (businessId!=null)
            BeautyBoxBackend.getInstance().loadBusinessPortfolio(businessId,this);
        else
            BeautyBoxBackend.getInstance().loadBusinessPortfolio(FirebaseAuth.getInstance().getCurrentUser().getUid(),this);
    }

    public void pickPortfolioPicture()
    {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/*");
        startActivityForResult(pickPhoto, PICK_PORTFOLIO_PICTURE);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        // Calling super first keeps the base class's result dispatch working.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        if (    requestCode == PICK_PORTFOLIO_PICTURE)  // requestCode 1 for 'pick portfolio picture'
        {
            // A cancelled pick does not match RESULT_OK and falls through with no upload and no
            // message.
            if (resultCode == Activity.RESULT_OK)           // Image transfer success
            {
                // A null intent would make getData() below throw, so the handler returns quietly.
                if(imageReturnedIntent == null)			// if no data was returned
                    return;

                try
                {
                    // If the returned URI cannot be opened, FileNotFoundException jumps to the
                    // catch below, so no upload starts and the user is told.
                    portfolio_picture_stream = getApplicationContext().getContentResolver().openInputStream(imageReturnedIntent.getData());
                    // The upload below is asynchronous, so this toast appears before any outcome
                    // is known.
                    Toast.makeText(getApplicationContext(), "Uploading Image, please wait", Toast.LENGTH_LONG).show();

                    //save Image to firebase storage and add download Url to firebase database
                    BeautyBoxBackend.getInstance().addBusinessPortfolio(portfolio_picture_stream, FirebaseAuth.getInstance().getUid(), new BeautyBoxBackend.OnPictureSavedListener()
                    {
                        // Runs after the storage upload. push() creates a new unique child key
                        // under business_portfolio/<uid>, so each upload adds an entry and earlier
                        // URLs are never overwritten.
                        @Override
                        public void onSaved(Uri downloadUrl)
                        {
                            // Image uploaded to storage ,now upload Url to DB
                            BeautyBoxBackend.getInstance().getReference().child("business_portfolio").child(FirebaseAuth.getInstance().getUid()).push().setValue(downloadUrl.toString(), new DatabaseReference.CompletionListener()
                            {
                                @Override
                                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference)
                                {
                                    // A null DatabaseError means the URL write completed; any
                                    // error gets the same retry message as the other failures.
                                    if(databaseError==null)
                                    {
                                        Toast.makeText(getApplicationContext(), "Image uploaded successfully", Toast.LENGTH_LONG).show();
                                        // The stream reference is dropped only on a successful
                                        // write.
                                        portfolio_picture_stream =null;
                                    }
                                    else
                                        Toast.makeText(getApplicationContext(), "Error Saving, Please Try Again", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onFailed() {
                            // Storage upload failed, so no database write is attempted and the
                            // stream field keeps its reference.
                            Toast.makeText(getApplicationContext(), "Error Saving, Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    });

                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                    // The message is the same as for the upload and database failures, so the user
                    // cannot tell which step failed.
                    Toast.makeText(getApplicationContext(), "Error Saving, Please Try Again", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Interface to pass the selected image to the full image dialog
     */
    public interface OnImageSelected
    {
        /**
         * Receives the path of the tapped portfolio picture; the inline implementation in onCreate
         * shows it full screen.
         */
        void onImageSelected(String path);
    }

    /**
     * After fetching all the portfolio, populate this recyclerview with these images
     * @param pictureUrls portfolio image urls, null if none exist
     */
    @Override
    public void onAllServicesLoaded(ArrayList<String> pictureUrls) {
        // Only null triggers the empty-state text. An empty list takes the lower path, which hides
        // the status and shows an empty grid.
        if(pictureUrls==null)
        {
            statusPortfolio.setVisibility(View.VISIBLE);
            statusPortfolio.setText("You haven't added any images currently. Please click on the button at bottom to add a new portfolio");
            // Clears any pictures shown earlier so the grid matches the empty-state message.
            adapter.setPictureUrls(null);
            return;
        }
        statusPortfolio.setVisibility(View.GONE);
        adapter.setPictureUrls(pictureUrls);
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // Up returns to the screen that opened this one, as it was left there.
        finish();
        // Returning true tells the framework that the Up press was handled.
        return true;
    }
}

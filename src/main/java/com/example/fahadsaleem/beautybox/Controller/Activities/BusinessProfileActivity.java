/*
 * Shows one business's profile, chosen by the "businessId" string extra of the launching intent.
 * onCreate finds the views, asks the BeautyBoxBackend singleton for the business's basic record
 * and its availability days with this activity as the listener for both, and wires links that open
 * the services, reviews and portfolio screens for the same id. onBusinessBasicsLoaded fills the
 * text, the image and the tap actions for phone, email and website, and onLoaded ticks the weekday
 * checkboxes. The two callbacks write to separate views, so neither depends on the other having
 * run first.
 */
package com.example.fahadsaleem.beautybox.Controller.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.Model.StaticModels.BusinessBasics;
import com.example.fahadsaleem.beautybox.R;

import java.util.ArrayList;

public class BusinessProfileActivity extends AppCompatActivity implements BeautyBoxBackend.OnBusinessBasicsLoaded,
BeautyBoxBackend.OnBusinessAvailabilityDaysLoadedListener {
    ImageView businessIcon;
    TextView nameVirtual;
    TextView phoneVirtual;
    TextView websiteVirtual;
    TextView emailVirtual;
    TextView descriptionVirtual;
    TextView typeVirtual;
    TextView availableTimeVirtual;
    TextView services;
    TextView reviews;
    TextView portfolio;
    ImageView profileImage;
    CheckBox mon;
    CheckBox tue;
    CheckBox wed;
    CheckBox thurs;
    CheckBox sun;
    CheckBox sat;
    CheckBox fri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_virtual_page);

        // Without an id there is nothing to load, so the screen closes at once; the return keeps
        // the rest of onCreate from running on an activity that is finishing.
        final String businessId = getIntent().getStringExtra("businessId");
        if(businessId==null){
            finish();
            return;
        }
        businessIcon = findViewById(R.id.imageSetVirtualPage);
        nameVirtual = findViewById(R.id.businessNameVirtualPage);
        phoneVirtual = findViewById(R.id.businessTelephoneVirtualPage);
        typeVirtual = findViewById(R.id.businessTypeVirtualPage);
        emailVirtual = findViewById(R.id.businessEmailVirtualPage);
        websiteVirtual = findViewById(R.id.businessWebsiteVirtualPage);
        availableTimeVirtual = findViewById(R.id.businessAvailableTimeVirtualPage);
        descriptionVirtual = findViewById(R.id.businessDescriptionVirtualPage);
        profileImage = findViewById(R.id.imageSetVirtualPage);
        mon = findViewById(R.id.checkbox_monday_virtual_page);
        tue = findViewById(R.id.checkbox_tuesday_virtual_page);
        wed = findViewById(R.id.checkbox_wednesday_virtual_page);
        thurs = findViewById(R.id.checkbox_thursday_virtual_page);
        fri = findViewById(R.id.checkbox_friday_virtual_page);
        sat = findViewById(R.id.checkbox_saturday_virtual_page);
        sun = findViewById(R.id.checkbox_sunday_virtual_page);
        // Both loads are requested only after every view their callbacks write to has been found;
        // the services, reviews and portfolio views are looked up afterwards because neither
        // callback touches them.
        BeautyBoxBackend.getInstance().loadBusinessBasics(businessId,this);
        BeautyBoxBackend.getInstance().loadBusinessAvailability(businessId,this);
        services = findViewById(R.id.businessServicesVirtualPage);
        reviews = findViewById(R.id.businessReviewsVirtualPage);
        portfolio = findViewById(R.id.businessPortfolioVirtualPage);

        // Each of the three links passes the captured id on under the same "businessId" key this
        // screen reads, so the next screen shows the same business.
        services.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(BusinessProfileActivity.this,ActivityBusinessViewServices.class);
                    intent.putExtra("businessId",businessId);
                    startActivity(intent);
            }
        });

        reviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BusinessProfileActivity.this,ActivityBusinessReviews.class);
                intent.putExtra("businessId",businessId);
                startActivity(intent);
            }
        });

        portfolio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BusinessProfileActivity.this,ActivityViewPortfolio.class);
                intent.putExtra("businessId",businessId);
                startActivity(intent);
            }
        });

    }


    @Override
    @SuppressLint("SetTextI18n")
    public void onBusinessBasicsLoaded(final BusinessBasics business) {
        if(business!=null) {
            // The image is requested only when a URL is stored; Glide gets the application context
            // rather than the activity.
            if (business.profileImageUrl!=null){
                Glide.with(getApplicationContext()).load(Uri.parse(business.profileImageUrl)).into(profileImage);
            }
            nameVirtual.setText(business.name);
            phoneVirtual.setText(business.telephone);
            // An empty number still sets the text but adds no tap action. ACTION_DIAL opens the
            // dialer with the number filled in and leaves placing the call to the user.
            if(!TextUtils.isEmpty(business.telephone)){
            phoneVirtual.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.fromParts("tel", business.telephone, null));
                    startActivity(intent);
                }
            });
            }
            typeVirtual.setText(business.type);
            emailVirtual.setText(business.email);
            if(!TextUtils.isEmpty(business.email)) {
                emailVirtual.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_SENDTO with bare "mailto:" data narrows the chooser to email apps,
                    // and the address goes in EXTRA_EMAIL as a one-element array.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{business.email});
                    startActivity(Intent.createChooser(intent, "Email via..."));
                }
            });
            }

            if(!TextUtils.isEmpty(business.website)){
                websiteVirtual.setText(business.website);
                websiteVirtual.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = business.website;
                        if (!url.startsWith("https://") && !url.startsWith("http://")) {
                            url = "http://" + url;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                });
            }else{
                websiteVirtual.setText("No website found");
            }
            // The times are kept as six separate strings and joined here; hour "9", minute "05",
            // "AM" and hour "5", minute "30", "PM" give "9:05 AM to 5:30 PM".
            availableTimeVirtual.setText(business.timeFromHour + ":" +
                    business.timeFromMinute + " " + business.timeFromFormat + " to " +
                    business.timeToHour + ":" +
                    business.timeToMinute + " " + business.timeToFormat);
            if(TextUtils.isEmpty(business.description)) {
                descriptionVirtual.setText("No description found.");
            }else{
                descriptionVirtual.setText(business.description);
            }
        }else{
            Toast.makeText(getApplicationContext(), "Unable to load this business information. Please try later", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoaded(ArrayList<String> days) {
        if (days == null) {
            return;
        }
        for (String eachDay: days){
            if(eachDay.equals("monday")){
                Log.d("monday","true");
                mon.setChecked(true);
            }else if(eachDay.equals("tuesday")){
                Log.d("tuesday","true");
                tue.setChecked(true);
            }else if(eachDay.equals("wednesday")){
                Log.d("wednesday","true");
                wed.setChecked(true);
            }else if(eachDay.equals("thursday")){
                Log.d("thursday","true");
                thurs.setChecked(true);
            }else if(eachDay.equals("friday")){
                Log.d("friday","true");
                fri.setChecked(true);
            }else if(eachDay.equals("saturday")){
                Log.d("saturday","true");
                sat.setChecked(true);
            }else if(eachDay.equals("sunday")){
                Log.d("sunday","true");
                sun.setChecked(true);
            }
        }


    }
}

/*
 * Shows four category tiles and, on a tap, opens the filtered list for that category. onCreate
 * reads the latitude and longitude this screen was started with and passes them on unchanged in
 * every tap's Intent, together with a category id string. The ids match the ones
 * FilteredCategoryActivity switches on: "1" barber, "2" hair stylist, "3" nail artist, "4" makeup
 * artist.
 */
package com.example.fahadsaleem.beautybox.Controller.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.example.fahadsaleem.beautybox.R;

public class CategoriesActivity extends AppCompatActivity {
    ImageView nailArtist,makeUpArtist,barber,hairStylist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

// Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);
        nailArtist = findViewById(R.id.catNail);
        makeUpArtist = findViewById(R.id.catMake);
        barber = findViewById(R.id.catBarber);
        hairStylist = findViewById(R.id.catHair);
        // When the starter supplied no location, both values stay -999.0, the value
        // FilteredCategoryActivity checks for before offering the nearest-first order.
        final Double lat = getIntent().getDoubleExtra("latitude", -999.0);
        final Double lon = getIntent().getDoubleExtra("longitude", -999.0);
        // The four listeners differ only in the category id they send. An id here must match a
        // case in FilteredCategoryActivity's title and type switches, or that screen keeps its
        // default title and shows an empty list.
        nailArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoriesActivity.this,FilteredCategoryActivity.class);
                // Sent as a String, so the receiver must read it with getStringExtra.
                intent.putExtra("categoryId","3");
                intent.putExtra("latitude",lat);
                intent.putExtra("longitude",lon);
                startActivity(intent);
            }
        });
        makeUpArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoriesActivity.this,FilteredCategoryActivity.class);
                intent.putExtra("categoryId","4");
                intent.putExtra("latitude",lat);
                intent.putExtra("longitude",lon);
                startActivity(intent);
            }
        });
        barber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoriesActivity.this,FilteredCategoryActivity.class);
                intent.putExtra("categoryId","1");
                intent.putExtra("latitude",lat);
                intent.putExtra("longitude",lon);
                startActivity(intent);
            }
        });
        hairStylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoriesActivity.this,FilteredCategoryActivity.class);
                intent.putExtra("categoryId","2");
                intent.putExtra("latitude",lat);
                intent.putExtra("longitude",lon);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up returns to the screen that opened this one, as it was left there.
        finish();
        return true;
    }
}

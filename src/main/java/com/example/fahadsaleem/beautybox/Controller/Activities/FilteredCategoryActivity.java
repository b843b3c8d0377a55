/*
 * Lists the businesses of one category and lets a spinner narrow or reorder that list. onCreate
 * reads the category id and location from the Intent, sets the title, attaches
 * FilteredCategoryAdapter and asks BeautyBoxBackend for all businesses. The backend answers
 * through onAllBusinessBasicsLoaded, which keeps the matching businesses in finalFiltered. The
 * spinner works from finalFiltered: the first entry shows it as is, the second keeps the
 * businesses open at the current hour, and the third sorts it nearest first from the given
 * location, using the distance helpers below.
 */
package com.example.fahadsaleem.beautybox.Controller.Activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.Model.StaticModels.BusinessBasics;
import com.example.fahadsaleem.beautybox.R;
import com.example.fahadsaleem.beautybox.View.Adapters.FilteredCategoryAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class FilteredCategoryActivity extends AppCompatActivity implements BeautyBoxBackend.OnAllBusinessBasicsLoadedListener {
    RecyclerView filteredRv;
    FilteredCategoryAdapter adapterFiltered;
    String categoryId;
    String chosenCategory;
    /**
     * Holds the category's full list from the latest load. The spinner choices build their results
     * from it and never modify it.
     */
    ArrayList<BusinessBasics> finalFiltered = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtered_categories);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

// Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);
        Spinner spinner = findViewById(R.id.spinnerFiltered);

// Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.planets_array, android.R.layout.simple_spinner_item);
// Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        filteredRv = findViewById(R.id.filteredCategoryRv);
        filteredRv.setHasFixedSize(true);
        // Must be present: the equals calls below and the switch in onAllBusinessBasicsLoaded both
        // need a non-null id.
        categoryId = getIntent().getStringExtra("categoryId");
        // Ids outside "1" to "4" keep the toolbar's default title.
        if(categoryId.equals("1"))
        {
            toolbar.setTitle("Barber");
        }
        else if(categoryId.equals("2"))
        {
            toolbar.setTitle("Hairstylist");
        }
        else if(categoryId.equals("3"))
        {
            toolbar.setTitle("Nail Artist");
        }
        else if(categoryId.equals("4"))
        {
            toolbar.setTitle("Makeup Artist");
        }
        // -999.0 marks a missing location; the nearest-first choice checks for it.
        final Double lat = getIntent().getDoubleExtra("latitude", -999.0);
        final Double lon = getIntent().getDoubleExtra("longitude", -999.0);
        adapterFiltered = new FilteredCategoryAdapter(FilteredCategoryActivity.this,lat,lon);
        LinearLayoutManager layoutManagerFiltered = new LinearLayoutManager(FilteredCategoryActivity.this);
        filteredRv.setLayoutManager(layoutManagerFiltered);
        filteredRv.setAdapter(adapterFiltered);
        // The result arrives later through onAllBusinessBasicsLoaded. Until then finalFiltered is
        // empty, so a spinner choice made before it arrives shows nothing.
        BeautyBoxBackend.getInstance().loadAllBusinessBasics(FilteredCategoryActivity.this);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 shows the whole category list, 1 those open now and 2 nearest first.
                // These positions must stay in step with the order of entries in the planets_array
                // resource.
                if(position == 0) {
                    adapterFiltered.setBusinessList(finalFiltered);
                }
                else if(position == 1){
                    Calendar calendar = Calendar.getInstance();
                    // Hour from 0 to 23 in the device's time zone.
                    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                    ArrayList<BusinessBasics> businessOpenNow = new ArrayList<>();
                    for(BusinessBasics business : finalFiltered)
                    {
                        // The same rule as the row's "Currently Open".
                        if(FilteredCategoryAdapter.isOpenAt(business, currentHour))
                        {
                            businessOpenNow.add(business);
                        }
                    }
                    adapterFiltered.setBusinessList(businessOpenNow);
                }
                else if(position == 2){

                    // Without a location, the list stays as it was last shown.
                    if((lat == -999.0) || (lon == -999.0)){
                        Log.d("filtered_debug","no loc found");
                        return;
                    }
                    // Sorted on a copy, so finalFiltered keeps the load order for the other
                    // spinner choices.
                    ArrayList<BusinessBasics> nearestFirst = new ArrayList<>(finalFiltered);
                    BusinessBasics temp;
                    // Bubble sort by distance from the given location
                    for (int i = 0; i < finalFiltered.size() - 1; i++)
                    {
                        for (int j = 0; j < finalFiltered.size() - 1 - i; j++)
                        {
                            double d = sortDistance(lat,lon, nearestFirst.get(j));
                            Log.d("filtered_debug","value of j " + j);
                            double d2 = sortDistance(lat,lon, nearestFirst.get(j+1));
                            if (d > d2)
                            {
                                // Removing at j and inserting at j+1 swaps the two neighbours.
                                temp = nearestFirst.get(j);
                                nearestFirst.remove(j);
                                nearestFirst.add(j + 1, temp);
                            }
                        }
                    }
                    adapterFiltered.setBusinessList(nearestFirst);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onAllBusinessBasicsLoaded(ArrayList<BusinessBasics> list) {
        // A null list is ignored, so the previous list stays on screen.
        if(list == null)return;
        ArrayList<BusinessBasics> filteredList = new ArrayList<>();
        // Each id maps to the exact type text stored for businesses. An id with no case matches
        // nothing and gives an empty list.
        switch (categoryId)
        {
            case "1" :
                for(BusinessBasics basics : list)
                {
                    if(basics.type.equals("Barber"))
                    {
                        filteredList.add(basics);
                    }
                }
                break;
            case "2" :
                for(BusinessBasics basics : list)
                {
                    if(basics.type.equals("Hair Stylist"))
                    {
                        filteredList.add(basics);
                    }
                }
                break;
            case "3" :
                for(BusinessBasics basics : list)
                {
                    if(basics.type.equals("Nail Artist"))
                    {
                        filteredList.add(basics);
                    }
                }
                break;
            case "4":
                    for(BusinessBasics basics : list)
                    {
                        if(basics.type.equals("Makeup Artist"))
                        {
                            filteredList.add(basics);
                        }
                    }
                    break;
        }
        // The adapter gets the new, unfiltered category list whatever the spinner currently shows.
        // A spinner choice is applied only when an entry is selected.
        adapterFiltered.setBusinessList(filteredList);
        // Each live update brings the whole list, so it replaces the earlier one.
        finalFiltered.clear();
        finalFiltered.addAll(filteredList);
    }
    // Great-circle distance in miles, formatted with two decimals
    private String distance(double lat1,double lon1,double lat2, double lon2)
    {
        // Spherical law of cosines: the cosine of the central angle comes from the two latitudes
        // and the longitude difference, and acos turns it into degrees. Each degree is 60 nautical
        // miles and each nautical mile is 1.1515 statute miles. Example: two equator points one
        // degree of longitude apart give 1°, so 60 × 1.1515 = 69.09 miles, formatted as "69.09".
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        // Locale.US keeps the decimal separator a dot, so Double.valueOf in sortDistance can parse
        // the text in any device locale.
        return String.format(Locale.US, "%.2f",dist);
    }
    // Distance for the nearest order, parsed back from its two-decimal text. A business with no
    // stored location (none until it uses "Set location") goes last.
    private double sortDistance(double lat, double lon, BusinessBasics business)
    {
        if(TextUtils.isEmpty(business.latitude) || TextUtils.isEmpty(business.longitude))
        {
            return Double.MAX_VALUE;
        }
        // Business coordinates are stored as text and parsed before the distance call.
        return Double.valueOf(distance(lat, lon, Double.valueOf(business.latitude), Double.valueOf(business.longitude)));
    }
    private double deg2rad(double deg)
    {
        return (deg * Math.PI / 180.0);
    }
    private double rad2deg(double rad)
    {
        return (rad * 180 / Math.PI);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up returns to the screen that opened this one, as it was left there.
        finish();
        return true;
    }
}

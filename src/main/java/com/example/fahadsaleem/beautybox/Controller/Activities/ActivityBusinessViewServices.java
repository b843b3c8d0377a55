/*
 * Lists the services of the business named by the "businessId" intent extra. The backend returns
 * service entries through OnServicesLoadedListener into a ServicesAdapter built with a true flag.
 * A null result shows a message saying the business has no services yet, and Up closes the screen.
 */
package com.example.fahadsaleem.beautybox.Controller.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.R;
import com.example.fahadsaleem.beautybox.View.Adapters.ServicesAdapter;

import java.util.ArrayList;

public class ActivityBusinessViewServices extends AppCompatActivity implements BeautyBoxBackend.OnServicesLoadedListener{

    ServicesAdapter adapter;
    RecyclerView servicesRv;
    TextView statusService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_services);

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The extra is read without a fallback, so a missing extra passes null straight to
        // loadBusinessServices.
        String businessId = getIntent().getStringExtra("businessId");

        statusService = findViewById(R.id.statusViewServices);

        adapter = new ServicesAdapter(this,true);
        servicesRv = findViewById(R.id.servicesViewRV);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ActivityBusinessViewServices.this);

        servicesRv.setLayoutManager(linearLayoutManager);
        servicesRv.setAdapter(adapter);

        BeautyBoxBackend.getInstance().loadBusinessServices(businessId,this);
    }

    @Override
    public void onAllServicesLoaded(ArrayList<String> allServices) {

            // A null list means no services. The adapter is cleared as well, so no stale rows
            // remain.
            if(allServices == null){
                statusService.setVisibility(View.VISIBLE);
                statusService.setText("This business has not added any services yet.");
                adapter.setServicesList(null);
                return;
            }


            // Hides any earlier "no services" message before the list is shown.
            statusService.setVisibility(View.GONE);

            adapter.setServicesList(allServices);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up returns to the screen that opened this one, as it was left there.
        finish();
        return true;
    }
}

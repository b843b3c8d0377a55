/*
 * Lists a business's services and lets the signed-in user add a new one through a dialog. onCreate
 * reads an optional businessId and calls loadBusinessServices with this activity as the listener,
 * so the result arrives in onAllServicesLoaded, which either fills the adapter or shows an
 * empty-state message. The add button opens a dialog whose Add action checks the name, then the
 * price. It then builds a ServiceBasics and calls addBusinessService under the signed-in user's
 * id, and that call's onSaved closes the dialog.
 */
package com.example.fahadsaleem.beautybox.Controller.Activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.Model.StaticModels.ServiceBasics;
import com.example.fahadsaleem.beautybox.Model.Utils.DialogsUtil;
import com.example.fahadsaleem.beautybox.R;
import com.example.fahadsaleem.beautybox.View.Adapters.ServicesAdapter;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class ActivityBusinessAddServices extends AppCompatActivity implements BeautyBoxBackend.OnServicesLoadedListener
{
    ServicesAdapter adapter;
    RecyclerView servicesRv;
    FloatingActionButton addService;
    TextView statusService;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_services);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Null when the intent has no "businessId" extra; that case selects the signed-in user's
        // own services when loading below.
        String businessId = getIntent().getStringExtra("businessId");
        addService = findViewById(R.id.addService);
        statusService = findViewById(R.id.statusServices);
        adapter = new ServicesAdapter(this, false);

        // Show a dialog with the details of new service
        addService.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Each tap builds a new dialog and binds new listeners. The fields are final so
                // the inner Add listener can read them.
                final Dialog serviceDialog = DialogsUtil.showAddServiceDialog(ActivityBusinessAddServices.this);
                final EditText serviceName = serviceDialog.findViewById(R.id.serviceNameServiceDialog);
                final EditText servicePrice = serviceDialog.findViewById(R.id.servicePriceServiceDialog);
                TextView addServiceToSalon = serviceDialog.findViewById(R.id.addServiceServiceDialog);
                addServiceToSalon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        // If the name or the price field is empty, show an error and highlight this field
                        if(TextUtils.isEmpty(serviceName.getText().toString()))
                        {
                            // The name is checked before the price, so when both are empty only
                            // the name error shows; the price is checked only once a name is
                            // present.
                            serviceName.setError("Please enter a name");
                            serviceName.requestFocus();
                        }else if(TextUtils.isEmpty(servicePrice.getText().toString()))
                        {
                            servicePrice.setError("Please enter a price");
                            servicePrice.requestFocus();
                        }
                        else
                            {
                            // The toast shows before the save completes, because the save is
                            // asynchronous.
                            Toast.makeText(getApplicationContext(), "Adding Service", Toast.LENGTH_SHORT).show();
                            // TextUtils.isEmpty is true only for null or zero-length text, so
                            // input of only spaces passes. The price stays the raw string, and the
                            // first constructor argument is null.
                            final ServiceBasics newService = new ServiceBasics(null, serviceName.getText().toString(), servicePrice.getText().toString());
                            // The service is saved under the signed-in user's id, not businessId.
                            // Only onSaved is handled, so until it fires the dialog stays open,
                            // and another tap on Add starts a second save.
                            BeautyBoxBackend.getInstance().addBusinessService(newService, FirebaseAuth.getInstance().getCurrentUser().getUid(), new BeautyBoxBackend.OnBusinessServiceAddedListener() {
                                @Override
                                public void onSaved() {
                                    // Dismissing here, on success only, keeps the entered values
                                    // in place while the save is pending.
                                    serviceDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "Service added successfully", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });

            }
        });

        servicesRv = findViewById(R.id.servicesRV);
        // Single-column vertical list, one service per row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        servicesRv.setLayoutManager(linearLayoutManager);
        servicesRv.setAdapter(adapter);

        // Load services of the given business if an ID was passed, otherwise load business's own services
        if (businessId!=null)
            BeautyBoxBackend.getInstance().loadBusinessServices(businessId,this);
        else
            BeautyBoxBackend.getInstance().loadBusinessServices(FirebaseAuth.getInstance().getCurrentUser().getUid(),this);
    }


    /**
     * When all services associated with this business is fetched, add them to this adapter so that they can be populated in recycler view
     * List will be null if no entries exist
     * @param services
     */
    @Override
    public void onAllServicesLoaded(ArrayList<String> services) {
        // Only null counts as no services. An empty list hides the status text and leaves the list
        // blank.
        if(services==null)
        {
            statusService.setVisibility(View.VISIBLE);
            statusService.setText("You haven't added any services currently. Please click on the button at bottom to add a new service");
            // Clears any services shown earlier so the list matches the empty-state message.
            adapter.setServicesList(null);
            return;
        }

        // Hide status text if there are services in services list
        statusService.setVisibility(View.GONE);
        adapter.setServicesList(services);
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

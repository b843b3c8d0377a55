/*
 * Shows the signed-in user's appointments in three lists: pending, approved and declined. onCreate
 * gives each RecyclerView its own layout manager and adapter, then asks the backend singleton to
 * load appointments, with this activity as the listener. onLoaded keeps only the current user's
 * appointments, sorts them by status and hands each group to its adapter. The adapters must exist
 * before the load starts, because onLoaded writes straight into them.
 */
package com.example.fahadsaleem.beautybox.Controller.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.Model.StaticModels.AppointmentBasics;
import com.example.fahadsaleem.beautybox.R;
import com.example.fahadsaleem.beautybox.View.Adapters.UserAppointmentAdapter;
import com.example.fahadsaleem.beautybox.View.Adapters.UserApprovedAppointmentAdapter;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class UserAppointmentActivity extends AppCompatActivity implements BeautyBoxBackend.OnAppointmentsLoadedListener{
    RecyclerView pendingRV;
    RecyclerView declinedRV;
    RecyclerView approvedRV;
    /**
     * Pending and declined rows share one adapter class; approved rows use a separate adapter
     * class.
     */
    UserAppointmentAdapter adapterPending;
    UserApprovedAppointmentAdapter adapterApproved;
    UserAppointmentAdapter adapterDeclined;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_appointment);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pendingRV = findViewById(R.id.pendingRV);
        declinedRV = findViewById(R.id.declinedRV);
        approvedRV = findViewById(R.id.approvedRV);
        pendingRV.setHasFixedSize(true);
        declinedRV.setHasFixedSize(true);
        approvedRV.setHasFixedSize(true);
        adapterPending = new UserAppointmentAdapter(getApplicationContext());
        // The approved adapter gets the activity as its context, while the other two get the
        // application context.
        adapterApproved = new UserApprovedAppointmentAdapter(this);
        adapterDeclined = new UserAppointmentAdapter(getApplicationContext());
        LinearLayoutManager pendingLayoutManager =  new LinearLayoutManager(this);
        LinearLayoutManager declinedLayoutManager =  new LinearLayoutManager(this);
        LinearLayoutManager approvedLayoutManager =  new LinearLayoutManager(this);
        pendingRV.setLayoutManager(pendingLayoutManager);
        pendingRV.setAdapter(adapterPending);
        declinedRV.setLayoutManager(declinedLayoutManager);
        declinedRV.setAdapter(adapterDeclined);
        approvedRV.setLayoutManager(approvedLayoutManager);
        approvedRV.setAdapter(adapterApproved);
        // The load starts last, so all three adapters are attached before any result can reach
        // onLoaded.
        BeautyBoxBackend.getInstance().loadAppointments(this);
    }

    @Override
    public void onLoaded(ArrayList<AppointmentBasics> appointmentsList) {
        // The lists are rebuilt on every call, so each load replaces what was shown rather than
        // adding to it.
        ArrayList<AppointmentBasics> pendingAppointments = new ArrayList<>();
        ArrayList<AppointmentBasics> approvedAppointments = new ArrayList<>();
        ArrayList<AppointmentBasics> declinedAppointments = new ArrayList<>();
        // A null result leaves the adapters as they were, which is empty on the first load.
        if(appointmentsList == null)
            return;
        for (AppointmentBasics basics : appointmentsList){
            // Only appointments whose userId matches the signed-in user's uid are kept. The status
            // match is exact and case-sensitive, so any other status string, such as "Pending", is
            // dropped.
            if(basics.userId.equals(FirebaseAuth.getInstance().getCurrentUser().getUid()))
                switch(basics.status){
                    case "pending":
                        pendingAppointments.add(basics);
                        break;
                    case "approved":
                        approvedAppointments.add(basics);
                        break;
                    case "declined":
                        declinedAppointments.add(basics);
                        break;
                }
        }

        // Each adapter gets its group and then notifyDataSetChanged, so its RecyclerView rebinds.
        // An empty group clears that list.
        adapterDeclined.setAppointmentList(declinedAppointments);
        adapterDeclined.notifyDataSetChanged();
        adapterApproved.setAppointmentList(approvedAppointments);
        adapterApproved.notifyDataSetChanged();
        adapterPending.setAppointmentList(pendingAppointments);
        adapterPending.notifyDataSetChanged();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up returns to the screen that opened this one, as it was left there.
        finish();
        return true;
    }
}

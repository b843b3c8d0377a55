/*
 * Lists the signed-in business's appointments in three lists: pending, approved and declined.
 * onCreate gives each RecyclerView its own adapter and layout manager, then asks the backend for
 * appointments. The results arrive in onLoaded, which keeps only appointments whose businessId
 * equals the current user's uid. It sorts them by status into three fresh lists and hands each
 * list to its adapter, so every callback replaces the contents of all three views.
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
import com.example.fahadsaleem.beautybox.View.Adapters.BusinessApointmentAdatper;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class BusinessAppointmentActivity extends AppCompatActivity implements
		BeautyBoxBackend.OnAppointmentsLoadedListener

{
    RecyclerView pendingRV;
    RecyclerView declinedRV;
    RecyclerView approvedRV;

    BusinessApointmentAdatper adapterPending;
    BusinessApointmentAdatper adapterApproved;
    BusinessApointmentAdatper adapterDeclined;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_appointment);

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        pendingRV = findViewById(R.id.pendingRV);
        declinedRV = findViewById(R.id.declinedRV);
        approvedRV = findViewById(R.id.approvedRV);

        // Tells each RecyclerView that its own size does not change with its adapter's contents,
        // so item updates do not trigger a relayout of the list view itself.
        pendingRV.setHasFixedSize(true);
        declinedRV.setHasFixedSize(true);
        approvedRV.setHasFixedSize(true);

        adapterPending = new BusinessApointmentAdatper(getApplicationContext());
        adapterApproved = new BusinessApointmentAdatper(getApplicationContext());
        adapterDeclined = new BusinessApointmentAdatper(getApplicationContext());

        // A LayoutManager can serve only one RecyclerView, so each list gets its own.
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(this);

        pendingRV.setLayoutManager(linearLayoutManager1);
        pendingRV.setAdapter(adapterPending);

        declinedRV.setLayoutManager(linearLayoutManager2);
        declinedRV.setAdapter(adapterDeclined);

        approvedRV.setLayoutManager(linearLayoutManager3);
        approvedRV.setAdapter(adapterApproved);

        BeautyBoxBackend.getInstance().loadAppointments(this);
    }

    @Override
    public void onLoaded(ArrayList<AppointmentBasics> arrayList)
    {
        ArrayList<AppointmentBasics> pendingAppointments = new ArrayList<>();
        ArrayList<AppointmentBasics> approvedAppointments = new ArrayList<>();
        ArrayList<AppointmentBasics> declinedAppointments = new ArrayList<>();

        // A null result returns before any adapter is touched, so the lists keep their previous
        // contents.
        if(arrayList == null)
            return;


        for(AppointmentBasics a : arrayList)
        {
        	// The backend can return appointments of other businesses, so any whose businessId is
        	// not the signed-in uid are skipped.
        	if(!a.businessId.equals(FirebaseAuth.getInstance().getCurrentUser().getUid()))
            	continue;

            // A String switch compares with equals and is case-sensitive, so any other status,
            // such as "Pending" or "cancelled", matches no case and shows in no list.
            switch (a.status)
            {
                case "pending":
                    pendingAppointments.add(a);
                break;
                case "approved":
                    approvedAppointments.add(a);
                break;

                case "declined":
                    declinedAppointments.add(a);
                    break;
            }
        }

        // notifyDataSetChanged follows each swap so the redraw reads the new list.
        adapterDeclined.setAppointmentList(declinedAppointments);
        adapterDeclined.notifyDataSetChanged();

        adapterApproved.setAppointmentList(approvedAppointments);
        adapterApproved.notifyDataSetChanged();

        adapterPending.setAppointmentList(pendingAppointments);
        adapterPending.notifyDataSetChanged();

    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // Up returns to the screen that opened this one, as it was left there.
        finish();
        return true;
    }
}

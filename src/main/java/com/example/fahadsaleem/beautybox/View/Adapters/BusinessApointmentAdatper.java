/*
 * Shows a business's bookings in a RecyclerView, one row per booking, with date, note and the
 * customer's name and telephone. The list comes from setAppointmentList; each bind reads the
 * booking at that position, formats its time and asks the backend for the customer's details,
 * which fill the row later. Approve and decline write the new status straight to the database
 * under booking_basics.
 */
package com.example.fahadsaleem.beautybox.View.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fahadsaleem.beautybox.Controller.Activities.UserFavoritesActivity;
import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.Model.StaticModels.AppointmentBasics;
import com.example.fahadsaleem.beautybox.Model.StaticModels.CustomerBasics;
import com.example.fahadsaleem.beautybox.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BusinessApointmentAdatper extends RecyclerView.Adapter<BusinessApointmentAdatper.ClientViewHolder> {

    ArrayList<AppointmentBasics> appointmentList;
    UserFavoritesActivity.OnFavoriteClicked listener;

    Context context;

    public BusinessApointmentAdatper(Context context){
        this.context = context;
    }

    @NonNull
    @Override
    public ClientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_booking_business,parent,false);
        return new ClientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClientViewHolder holder, final int position) {

        Log.d("getIds",appointmentList.get(position).businessId);


        // Only a booking whose status is exactly "pending" shows approve and decline; INVISIBLE
        // rather than GONE keeps their space, so decided rows keep the same layout.
        if(!appointmentList.get(position).status.equals("pending")){
            holder.decisionContainer.setVisibility(View.INVISIBLE);
        }else{
            holder.decisionContainer.setVisibility(View.VISIBLE);

        }


        // Listeners are set on every bind, replacing the ones from the row's earlier booking.
        holder.approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets only the stored status; this row hides its buttons when it is next bound
                // with the new value.
                BeautyBoxBackend.getInstance().getReference().child("booking_basics")
                        .child(appointmentList.get(position).id)
                        .child("status").setValue("approved");
            }
        });

        holder.decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BeautyBoxBackend.getInstance().getReference().child("booking_basics")
                        .child(appointmentList.get(position).id)
                        .child("status").setValue("declined");
            }
        });

        holder.note.setText(appointmentList.get(position).note);


        // Epoch milliseconds: 86400000 formats as 02-01-1970 when the default time zone is UTC,
        // since the formatter uses the device's zone.
        Long timestamp  = appointmentList.get(position).timestamp;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

        String date  = simpleDateFormat.format(new Date(timestamp));

        holder.date.setText(date);


        // Name and telephone arrive later; a null result leaves them empty. The tag lets only this
        // booking's lookup fill a recycled row.
        final String appointmentId = appointmentList.get(position).id;
        holder.itemView.setTag(appointmentId);
        holder.userName.setText(null);
        holder.userTelephone.setText(null);
        BeautyBoxBackend.getInstance().loadUserBasicsOnce(appointmentList.get(position).userId, new BeautyBoxBackend.OnUserBasicsLoaded() {
            @Override
            public void onLoaded(CustomerBasics basics) {
                if(basics==null || !appointmentId.equals(holder.itemView.getTag()))
                    return;
                holder.userName.setText(basics.name);
                holder.userTelephone.setText(basics.telephone);
            }
        });

    }



    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so the adapter can be attached first.
        if(appointmentList==null){
            return 0;
        }else {
            return appointmentList.size();
        }
    }


    /**
     * Swaps the list reference without calling notifyDataSetChanged; rows reflect it only after a
     * notify call follows.
     */
    public void setAppointmentList(ArrayList<AppointmentBasics> list){
        this.appointmentList = list;
    }


    /**
     * Caches the row's views once per inflated item so binding avoids repeated lookups.
     */
    public static class ClientViewHolder extends RecyclerView.ViewHolder {


        TextView userName;
        TextView date;
        TextView userTelephone;
        TextView note;

        LinearLayout decisionContainer;
        TextView approve;
        TextView decline;


        public ClientViewHolder(View itemView) {
            super(itemView);


            userName = itemView.findViewById(R.id.bookingBusinessNameRV);
            date = itemView.findViewById(R.id.bookingBusinessDateRV);
            userTelephone = itemView.findViewById(R.id.bookingBusinessTelephoneRV);
            note = itemView.findViewById(R.id.bookingBusinessNoteRV);

            decisionContainer = itemView.findViewById(R.id.decisionContainer);
            approve = itemView.findViewById(R.id.approveBooking);
            decline = itemView.findViewById(R.id.declineBooking);


        }

    }

}

/*
 * Lists a user's appointments, with status, note and date taken straight from each
 * AppointmentBasics, while the business name, telephone and profile photo are filled in
 * asynchronously. Each bind first sets the synchronous fields, then resets the business fields and
 * tags the row with the appointment id. The backend lookup for the business then fills its text
 * and starts the photo download from Firebase Storage. Every callback checks the tag before
 * writing, so a row recycled for another appointment is left alone. setAppointmentList must be
 * called before any row can appear.
 */
package com.example.fahadsaleem.beautybox.View.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fahadsaleem.beautybox.Controller.Activities.UserFavoritesActivity;
import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.Model.StaticModels.AppointmentBasics;
import com.example.fahadsaleem.beautybox.Model.StaticModels.BusinessBasics;
import com.example.fahadsaleem.beautybox.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UserAppointmentAdapter extends RecyclerView.Adapter<UserAppointmentAdapter.ClientViewHolder>{

    public static class ClientViewHolder extends RecyclerView.ViewHolder {

        TextView status;
        TextView date,businessName,businessTelephone,note,review;
        ImageView businessPhoto;

        public ClientViewHolder(View view) {
            super(view);
            businessPhoto=view.findViewById(R.id.bookingPhotoIV);
            businessName=view.findViewById(R.id.bookingNameRV);
            date=view.findViewById(R.id.bookingDateRV);
            businessTelephone=view.findViewById(R.id.bookingTelephoneRV);
            note=view.findViewById(R.id.bookingNoteRV);
            status=view.findViewById(R.id.bookingStatusRV);
            review=view.findViewById(R.id.leaveReviewRV);

        }
    }

    Context context;
    ArrayList<AppointmentBasics> appointmentList;
    UserFavoritesActivity.OnFavoriteClicked listener;

    public UserAppointmentAdapter(Context context) {
        this.context=context;
    }

    @NonNull
    @Override
    public ClientViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_booking_user, viewGroup, false);
        return new ClientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ClientViewHolder holder, final int i) {
        String businessId=appointmentList.get(i).businessId;
        Log.d("getIds",businessId);
        holder.status.setText(appointmentList.get(i).status);
        holder.note.setText(appointmentList.get(i).note);
        // The timestamp is taken as milliseconds since the epoch and formatted day-first in the
        // device's default time zone. For example, 0 becomes 01-01-1970 on a device set to UTC.
        Long ts=appointmentList.get(i).timestamp;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String date = simpleDateFormat.format(new Date(ts));
        holder.date.setText(date);
        // Hidden on every bind, so this adapter never offers a review link.
        holder.review.setVisibility(View.GONE);
        // A recycled row drops what its earlier appointment showed, and the tag lets only this
        // appointment's lookups fill it.
        final String appointmentId=appointmentList.get(i).id;
        holder.itemView.setTag(appointmentId);
        holder.businessName.setText(null);
        holder.businessTelephone.setText(null);
        holder.businessPhoto.setImageDrawable(null);
        BeautyBoxBackend.getInstance().loadBusinessBasicsOnce(businessId, new BeautyBoxBackend.OnBusinessBasicsLoaded() {
            @Override
            public void onBusinessBasicsLoaded(BusinessBasics business) {
                // Only a non-null business, for a row still tagged with this appointment, fills
                // the row and starts the photo download. Otherwise nothing more is fetched.
                if (business==null || !appointmentId.equals(holder.itemView.getTag()))
                    return;
                holder.businessName.setText(business.name);
                holder.businessTelephone.setText(business.telephone);
                // Downloads businesses/<businessId>/profile.jpg into memory with a limit of 10 *
                // 1024 * 1024 = 10,485,760 bytes. A larger file, or any other failure, goes to the
                // failure listener.
                FirebaseStorage.getInstance().getReference()
                        .child("businesses")
                        .child(businessId)
                        .child("profile.jpg")
                        .getBytes(10 * 1024 * 1024)
                        .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        // Decoding happens before the tag check. The check only decides whether
                        // the bitmap is shown.
                        Bitmap bitmap= BitmapFactory.decodeByteArray(bytes,0,bytes.length);
                        if (appointmentId.equals(holder.itemView.getTag()))
                            holder.businessPhoto.setImageBitmap(bitmap);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure the app logo replaces the photo, again only while the row
                        // still belongs to this appointment.
                        if (appointmentId.equals(holder.itemView.getTag()))
                            holder.businessPhoto.setImageDrawable(context.getDrawable(R.drawable.logo));

                    }
                });
            }
        });

    }

    @Override
    public int getItemCount() {
        // Zero rows until a list is set, so onBindViewHolder never reads a null list.
        if(appointmentList==null)
            return 0;
        return appointmentList.size();
    }


    /**
     * Stores the caller's list without calling notifyDataSetChanged. Rows already shown change
     * only when the RecyclerView is told or lays out again.
     */
    public void setAppointmentList(ArrayList<AppointmentBasics> appointmentList) {
        this.appointmentList=appointmentList;
    }
}

/*
 * Lists a user's appointments and adds a review link for those already past. Each bind sets
 * status, note and date, resets the business fields and the review link, and tags the row with the
 * appointment id. The business lookup fills the name and telephone and starts the photo download.
 * For an appointment whose timestamp is before the bind time, it also asks the backend whether a
 * rating exists. Without a rating, the link opens a rating dialog whose submit saves a
 * RatingBasics and marks the row Review Given. With one, the row shows Review Given at once. Every
 * callback checks the tag before touching the row.
 */
package com.example.fahadsaleem.beautybox.View.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fahadsaleem.beautybox.Controller.Activities.UserFavoritesActivity;
import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.Model.StaticModels.AppointmentBasics;
import com.example.fahadsaleem.beautybox.Model.StaticModels.BusinessBasics;
import com.example.fahadsaleem.beautybox.Model.StaticModels.RatingBasics;
import com.example.fahadsaleem.beautybox.Model.Utils.DialogsUtil;
import com.example.fahadsaleem.beautybox.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UserApprovedAppointmentAdapter extends RecyclerView.Adapter<UserApprovedAppointmentAdapter.ClientViewHolder>{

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

    public UserApprovedAppointmentAdapter(Context context) {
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
        // Current time in milliseconds, taken once per bind. It is compared with the appointment
        // timestamp later, inside the business callback, so the comparison reflects bind time
        // rather than callback time.
        long tsLong = Calendar.getInstance().getTime().getTime();
        holder.status.setText(appointmentList.get(i).status);
        holder.note.setText(appointmentList.get(i).note);
//Currenttimestamp>appointment.timeStamp
        Long ts=appointmentList.get(i).timestamp;
        Log.d("review", tsLong +" "+ts);
        // Day-first format in the default time zone. For example, a timestamp of 86,400,000 ms
        // shows as 02-01-1970 on a UTC device.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String date = simpleDateFormat.format(new Date(ts));
        holder.date.setText(date);
        // A recycled row drops what its earlier appointment showed, its review link included, and
        // the tag lets only this appointment's lookups fill it.
        final String appointmentId=appointmentList.get(i).id;
        holder.itemView.setTag(appointmentId);
        holder.businessName.setText(null);
        holder.businessTelephone.setText(null);
        holder.businessPhoto.setImageDrawable(null);
        holder.review.setVisibility(View.GONE);
        holder.review.setText(R.string.leave_review);
        holder.review.setOnClickListener(null);

        // business is final because the dialog's click handlers read its name long after this
        // callback has returned.
        BeautyBoxBackend.getInstance().loadBusinessBasicsOnce(businessId, new BeautyBoxBackend.OnBusinessBasicsLoaded() {
            @Override
            public void onBusinessBasicsLoaded(final BusinessBasics business) {
                if (business==null || !appointmentId.equals(holder.itemView.getTag()))
                    return;
                holder.businessName.setText(business.name);
                holder.businessTelephone.setText(business.telephone);
                // The photo is profile.jpg under the business id, capped at 10 MiB, with the logo
                // on failure. It runs independently of the rating check below.
                FirebaseStorage.getInstance().getReference()
                        .child("businesses")
                        .child(businessId)
                        .child("profile.jpg")
                        .getBytes(10 * 1024 * 1024)
                        .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                            @Override
                            public void onSuccess(byte[] bytes) {
                                Bitmap bitmap= BitmapFactory.decodeByteArray(bytes,0,bytes.length);
                                if (appointmentId.equals(holder.itemView.getTag()))
                                    holder.businessPhoto.setImageBitmap(bitmap);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (appointmentId.equals(holder.itemView.getTag()))
                            holder.businessPhoto.setImageDrawable(context.getDrawable(R.drawable.logo));

                    }
                });
                // Only past appointments are checked. For example, ts = 1,000 with tsLong = 2,000
                // is checked, while an appointment at the bind time or later keeps the link hidden
                // by the reset above.
                if(tsLong>ts)
                {BeautyBoxBackend.getInstance().checkForRating(appointmentId, new BeautyBoxBackend.OnRatingPresentListener() {
                    @Override
                    public void onRatingPresent(boolean ratingPresent) {
                        // The check stays live, so it must not mark a row that now shows another
                        // appointment.
                        if(!appointmentId.equals(holder.itemView.getTag()))
                            return;
                        // No rating yet, so the link is shown and opens the rating dialog.
                        if(!ratingPresent){
                            holder.review.setVisibility(View.VISIBLE);
                            // setOnClickListener makes the view clickable again. This undoes
                            // setClickable(false) on a row recycled from a Review Given state.
                            holder.review.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Log.d("review","u can leave a review");
                                    // The returned dialog must contain the four views looked up
                                    // below, because each is used without a null check.
                                    final Dialog myRatingDialog = DialogsUtil.showRatingDialog(context);
                                    //UI
                                    final TextView name = myRatingDialog.findViewById(R.id.nameRatingDialog);
                                    TextView submit = myRatingDialog.findViewById(R.id.submitRatingDialog);
                                    final EditText comment = myRatingDialog.findViewById(R.id.commentRatingDialog);
                                    final RatingBar bar = myRatingDialog.findViewById(R.id.ratingRatingDialog);
                                    name.setText(business.name);
                                    // Keeps the comment in step with the stars. Any value up to
                                    // 1.0, zero included, is raised to one star with the
                                    // poor-experience text. Whole values 2 to 5 each set their own
                                    // text. Any other value leaves the comment as typed.
                                    bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                                        @Override
                                        public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                                            if (v <= 1.0) {
                                                ratingBar.setRating(1);
                                                comment.setText("I had a very poor experience");
                                            } else if (v == 2.0) {
                                                comment.setText("I had a fairly bad experience");
                                            } else if (v == 3.0) {
                                                comment.setText("I had an average experience");
                                            } else if (v == 4.0) {
                                                comment.setText("I had a fairly good experience");
                                            } else if (v == 5.0) {
                                                comment.setText("I had an excellent experience");
                                            }

                                        }

                                    });

                                    // Submit refuses an empty comment. Picking stars fills in a
                                    // comment, so this stops only when no stars were chosen or the
                                    // text was cleared.
                                    submit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if(TextUtils.isEmpty(comment.getText().toString())){
                                                comment.setError("Please leave a comment as well");
                                                comment.requestFocus();
                                                return;
                                            }
                                            // The toast only reports that the save has started.
                                            Toast.makeText(context, "Submitting Rating", Toast.LENGTH_SHORT).show();
                                            Log.d("ratingset",String.valueOf(bar.getRating()));
                                            //Saving to DB
                                            final RatingBasics review = new RatingBasics(null, FirebaseAuth.getInstance().getCurrentUser().getUid(),businessId, String.valueOf(bar.getRating()),comment.getText().toString(),appointmentId);

                                            // The rating is stored as String.valueOf of the float,
                                            // so four stars gives "4.0", the form the reviews list
                                            // reads back with Float.parseFloat. The record also
                                            // carries the signed-in user's uid, the business id
                                            // and the appointment id, with null as its first
                                            // argument.
                                            BeautyBoxBackend.getInstance().leaveRating(review, new BeautyBoxBackend.OnRatingSavedListener() {
                                                @Override
                                                public void onRatingSaved() {
                                                    // The dialog is dismissed whatever the row now
                                                    // shows, because it belongs to this tap rather than
                                                    // to the row. Only the row update is guarded by the
                                                    // tag.
                                                    myRatingDialog.dismiss();
                                                    if (!appointmentId.equals(holder.itemView.getTag()))
                                                        return;
                                                    holder.review.setText("Review Given");
                                                    // Clearing clickable after the listener was set
                                                    // stops later taps from reopening the dialog.
                                                    holder.review.setClickable(false);
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                        else{
                            // A rating already exists for this appointment, so the link becomes a
                            // non-clickable Review Given label.
                            holder.review.setVisibility(View.VISIBLE);
                            holder.review.setText("Review Given");
                            holder.review.setClickable(false);
                        }
                    }
                });}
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

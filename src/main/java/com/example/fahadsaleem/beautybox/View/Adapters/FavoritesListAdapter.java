/*
 * Lists a customer's favourite businesses from a list of business ids. Each bind clears the row,
 * then loads that business's record from the backend; when it arrives, the row shows name,
 * telephone and type and starts downloading businesses/<id>/profile.jpg from Firebase Storage,
 * decoding it into the photo or falling back to the logo. The row's tag, holding the id, is
 * checked at each callback so a recycled row takes only its current business's data. Tapping the
 * row passes the id to the listener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fahadsaleem.beautybox.Controller.Activities.UserFavoritesActivity;
import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.Model.StaticModels.BusinessBasics;
import com.example.fahadsaleem.beautybox.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;

public class FavoritesListAdapter extends RecyclerView.Adapter<FavoritesListAdapter.ClientViewHolder> {

    ArrayList<String> businessList;
    UserFavoritesActivity.OnFavoriteClicked listener;

    Context context;

    public FavoritesListAdapter(Context context, UserFavoritesActivity.OnFavoriteClicked listener){
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ClientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_favorites,parent,false);
        return new ClientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClientViewHolder holder, int position) {

        // Final so the click listener and both asynchronous callbacks capture this id rather than
        // re-reading the list later.
        final String businessId  = businessList.get(position);

        Log.d("getIds",businessId);

        holder.containerFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the id to the listener given at construction; the adapter itself doesn't
                // navigate.
                listener.onClicked(businessId);
            }
        });

        // Fills the row only if the business record exists; otherwise the row stays empty. A
        // recycled row drops what its earlier business showed, and the tag lets only this
        // business's lookups fill it.
        holder.itemView.setTag(businessId);
        holder.businessName.setText(null);
        holder.businessTelephone.setText(null);
        holder.businessType.setText(null);
        holder.businessPhoto.setImageDrawable(null);
        BeautyBoxBackend.getInstance().loadBusinessBasicsOnce(businessId, new BeautyBoxBackend.OnBusinessBasicsLoaded() {
            @Override
            public void onBusinessBasicsLoaded(BusinessBasics basics) {

                if(basics==null || !businessId.equals(holder.itemView.getTag()))
                    return;

                holder.businessName.setText(basics.name);
                holder.businessTelephone.setText(basics.telephone);
                holder.businessType.setText(basics.type);

                FirebaseStorage storage = FirebaseStorage.getInstance();
// Create a storage reference from our app
                StorageReference storageRef = storage.getReference();

// Create a reference to the business profile image
                StorageReference pathReference = storageRef.child("businesses").child(businessId).child("profile.jpg");
                // 1024 * 1024 * 10 = 10,485,760 bytes; a larger file makes getBytes fail, which
                // lands in the failure branch and shows the logo.
                final long TEN_MEGABYTES = 1024 * 1024 * 10;
                pathReference.getBytes(TEN_MEGABYTES).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        // decodeByteArray returns null for bytes that are not an image, and
                        // setting a null bitmap leaves the photo blank.
                        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        // Checked again because the download ends after the record lookup; a row
                        // rebound in between keeps its new business's image.
                        if(businessId.equals(holder.itemView.getTag()))
                            holder.businessPhoto.setImageBitmap(bmp);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Any download failure, such as no profile.jpg or one above the limit,
                        // shows the app logo.
                        if(businessId.equals(holder.itemView.getTag()))
                            holder.businessPhoto.setImageDrawable(context.getDrawable(R.drawable.logo));
                    }
                });

            }
        });

    }



    @Override
    public int getItemCount() {
        // An unset list means no rows.
        if(businessList==null){
            return 0;
        }else {
            return businessList.size();
        }
    }


    /**
     * Only swaps the reference; nothing here notifies the adapter, so rows change only after a
     * notify call.
     */
    public void setBusinessList(ArrayList<String> list){
        this.businessList = list;
    }


    public static class ClientViewHolder extends RecyclerView.ViewHolder {


        ImageView businessPhoto;
        TextView businessName;
        TextView businessType;
        TextView businessTelephone;
        LinearLayout containerFavorite;


        public ClientViewHolder(View itemView) {
            super(itemView);

            businessPhoto = itemView.findViewById(R.id.businessPhotoIV);
            businessName = itemView.findViewById(R.id.nameListRV);
            businessType = itemView.findViewById(R.id.businessTypeListRV);
            businessTelephone = itemView.findViewById(R.id.telephoneListRV);
            containerFavorite = itemView.findViewById(R.id.containerFavorite);


        }

    }

}

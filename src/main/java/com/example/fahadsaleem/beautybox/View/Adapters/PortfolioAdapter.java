/*
 * Shows portfolio pictures from a list of URLs, each loaded by Glide into an image sized to about
 * half the screen width. Tapping a picture passes its URL to the listener given at construction;
 * setPictureUrls replaces the list and redraws every row.
 */
package com.example.fahadsaleem.beautybox.View.Adapters;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.fahadsaleem.beautybox.Controller.Activities.ActivityBusinessAddPortfolio;
import com.example.fahadsaleem.beautybox.R;

import java.util.ArrayList;

public class PortfolioAdapter extends RecyclerView.Adapter<PortfolioAdapter.ClientViewHolder> {

    ArrayList<String> pictureUrls;
    ActivityBusinessAddPortfolio.OnImageSelected listener;

    Context context;

    public PortfolioAdapter(Context context, ActivityBusinessAddPortfolio.OnImageSelected listener){
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ClientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_portfolio,parent,false);
        return new ClientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClientViewHolder holder, final int position) {

        // Glide replaces any earlier request on this ImageView, so a recycled row doesn't later
        // show its old picture.
        Glide.with(context).load(Uri.parse(pictureUrls.get(position))).into(holder.image);


        // The display size is read on every bind; getSize gives the size available to the app.
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // For a display 1080 pixels wide, 1080 / 2.2 = 490.9, rounded to 491; Math.round yields a
        // long, hence the cast, and the params object is edited in place.
        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        // Roughly two images fit across the screen width
        params.width = (int) Math.round(size.x/2.2);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the URL at the position captured when the row was bound.
                listener.onImageSelected(pictureUrls.get(position));
            }
        });


    }



    @Override
    public int getItemCount() {
        // Zero rows until a list is set.
        if(pictureUrls==null){
            return 0;
        }else {
            return pictureUrls.size();
        }
    }


    public void setPictureUrls(ArrayList<String> list){
        this.pictureUrls = list;
        notifyDataSetChanged();
    }


    public static class ClientViewHolder extends RecyclerView.ViewHolder {


        ImageView image;


        public ClientViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.portfolioImage);

        }

    }

}

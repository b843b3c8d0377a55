package com.example.fahadsaleem.beautybox.View.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.fahadsaleem.beautybox.Controller.Activities.UserMainActivity;
import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.Model.StaticModels.BusinessBasics;
import com.example.fahadsaleem.beautybox.Model.StaticModels.RatingBasics;
import com.example.fahadsaleem.beautybox.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Lists businesses in a category with open or closed status, distance from lat/lon, photo and a
 * rating line. Tapping a row opens UserMainActivity with the business id in the "fav_act" extra.
 */
public class FilteredCategoryAdapter extends RecyclerView.Adapter<FilteredCategoryAdapter.ClientViewHolder> {

    ArrayList<BusinessBasics> businessList;
    Context context;
    Double lat, lon;
    int filter;


    public FilteredCategoryAdapter(Context context, Double lat, Double lon){
        this.context = context;
        this.lat = lat;
        this.lon = lon;
    }

    @NonNull
    @Override
    public ClientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_category_filtered,parent,false);
        return new ClientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClientViewHolder holder, final int position) {

        Calendar rightNow = Calendar.getInstance();
        int hour = rightNow.get(Calendar.HOUR_OF_DAY);

        if(isOpenAt(businessList.get(position), hour)){
            holder.businessOpen.setText("Currently Open");
        }else{
            holder.businessOpen.setText("Currently Closed");
        }

        holder.businessName.setText(businessList.get(position).name);
        holder.businessTelephone.setText(businessList.get(position).telephone);

        String latitude = businessList.get(position).latitude;
        String longitude = businessList.get(position).longitude;
        // A distance is shown only when both coordinates are present, and both must then parse as
        // doubles, and when the customer's location is known (-999.0 marks it unknown).
        if(TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude) || lat == -999.0 || lon == -999.0){
            holder.businessLocation.setText("Location: N/A");
        }else{
            String distance = distance(lat,lon,Double.valueOf(businessList.get(position).latitude),Double.valueOf(businessList.get(position).longitude));
            holder.businessLocation.setText(distance+" KM away");
        }


        holder.containerFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserMainActivity.class);
                intent.putExtra("fav_act",businessList.get(position).id);
                context.startActivity(intent);
            }
        });

        if(businessList.get(position).profileImageUrl!=null){

            Glide.with(context).load(Uri.parse(businessList.get(position).profileImageUrl)).into(holder.businessPhoto);

        }else{
            // Without a URL, a plain grey fill stands in for the photo.
            holder.businessPhoto.setImageResource(R.color.colorBeautyBoxTransclucentGrey);
        }

        BeautyBoxBackend.getInstance().loadBusinessReviews(businessList.get(position).id, new BeautyBoxBackend.OnServicesLoadedListener() {
            @Override
            public void onAllServicesLoaded(final ArrayList<String> ids) {
                // A null result means no reviews, and the row says so.
                if(ids==null){
                    holder.businessRating.setText("No ratings available");
                    return;
                }

                // Each rating is read as ReviewsAdapter reads it; the average is shown once every
                // id has answered. A rating that can't be read (null) is left out of it.
                final HashMap<String,Float> ratings = new HashMap<>();
                for(final String id : ids){
                    BeautyBoxBackend.getInstance().loadReviewBasics(id, new BeautyBoxBackend.OnRatingBasicsLoadedListener() {
                        @Override
                        public void onRatingBasicsLoaded(RatingBasics ratingBasics) {
                            ratings.put(id, ratingBasics == null ? null : Float.parseFloat(ratingBasics.rating));
                            if(ratings.size() < ids.size()){
                                return;
                            }
                            float sum = 0;
                            int count = 0;
                            for(Float rating : ratings.values()){
                                if(rating != null){
                                    sum += rating;
                                    count++;
                                }
                            }
                            holder.businessRating.setText(count == 0 ? "No ratings available"
                                    : "Average Rating: " + String.format(Locale.US, "%.1f", sum / count));
                        }
                    });
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        if(businessList==null){
            return 0;
        }else {
            return businessList.size();
        }
    }


    public void setBusinessList(ArrayList<BusinessBasics> list){
        this.businessList = list;
        // Notifies, so callers need not refresh.
        notifyDataSetChanged();
    }


    public static class ClientViewHolder extends RecyclerView.ViewHolder {


        ImageView businessPhoto;
        TextView businessName;
        TextView businessLocation;
        TextView businessTelephone;
        TextView businessRating;
        TextView businessOpen;
        LinearLayout containerFav;


        public ClientViewHolder(View itemView) {
            super(itemView);

            containerFav = itemView.findViewById(R.id.containerFavorite);
            businessPhoto = itemView.findViewById(R.id.businessPhotoIV);
            businessName = itemView.findViewById(R.id.nameFilteredRv);
            businessLocation = itemView.findViewById(R.id.locationFilteredRv);
            businessTelephone = itemView.findViewById(R.id.telephoneFilteredRv);
            businessRating = itemView.findViewById(R.id.averageRatingFilteredRv);
            businessOpen = itemView.findViewById(R.id.timingFilteredRv);


        }

    }


    // Spherical law of cosines, formatted to two decimals
    private String distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(degrees2rad(lat1)) * Math.sin(degrees2rad(lat2)) + Math.cos(degrees2rad(lat1)) * Math.cos(degrees2rad(lat2)) * Math.cos(degrees2rad(theta));
        dist = Math.acos(dist);
        dist = radians2deg(dist);
        // Each degree of arc is 60 nautical miles, 60 * 1.1515 = 69.09 statute miles, and times
        // 1.609344 kilometres, so points one degree apart read "111.19", as the row's "KM" says.
        // Formatting uses the default locale, so the separator may be a comma.
        dist = dist * 60 * 1.1515 * 1.609344;
        return String.format("%.2f",dist);
    }

    private double degrees2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double radians2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }


    /**
     * Whether the business is open at the given hour of the day (0 to 23). The forms store hours 1
     * to 12 with "AM" or "PM": 12 AM is midnight and 12 PM is noon. A business is open from its
     * opening hour up to, not including, its closing hour, and a closing time of 12 AM is the
     * midnight that ends its day. Minutes are ignored, and a range that runs past midnight matches
     * no hour. Non-numeric hours make Integer.valueOf throw.
     */
    public static boolean isOpenAt(BusinessBasics business, int hour) {
        int from = Integer.valueOf(business.timeFromHour) % 12;
        // Only the exact "PM" that the forms store adds 12.
        if(business.timeFromFormat.equals("PM")){
            from = from + 12;
        }
        int to = Integer.valueOf(business.timeToHour) % 12;
        if(business.timeToFormat.equals("PM")){
            to = to + 12;
        }
        if(to == 0){
            to = 24;
        }
        return hour >= from && hour < to;
    }


    public void setFilter(int p){
        this.filter = p;
        notifyDataSetChanged();
    }

}

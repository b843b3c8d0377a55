package com.example.fahadsaleem.beautybox.View.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.Model.StaticModels.CustomerBasics;
import com.example.fahadsaleem.beautybox.Model.StaticModels.RatingBasics;
import com.example.fahadsaleem.beautybox.R;

import java.util.ArrayList;

/**
 * Shows one review per id in reviewIds. Each row is filled in only after the backend lookups
 * finish, not at bind time.
 */
public class ReviewsAdapter  extends RecyclerView.Adapter<ReviewsAdapter.ClientViewHolder>{

    public static class ClientViewHolder extends RecyclerView.ViewHolder {

        TextView name,comment;
        RatingBar review;

        public ClientViewHolder(View view) {
            super(view);
            name=view.findViewById(R.id.nameReviewList);
            comment=view.findViewById(R.id.commentReviewList);
            review=view.findViewById(R.id.ratingReviewList);
        }
    }

    Context context;
    ArrayList<String> reviewIds;


    public ReviewsAdapter(Context context) {
        this.context=context;
    }

    @NonNull
    @Override
    public ClientViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_reviews, viewGroup, false);
        return new ClientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ClientViewHolder holder, int i) {
        // Two lookups run in sequence: the review by id, then its author by the review's userId.
        // The name is filled in only after the rating and comment. A recycled row drops what its
        // earlier review showed, and the tag lets only this review's lookups fill it.
        final String reviewId = reviewIds.get(i);
        holder.itemView.setTag(reviewId);
        holder.review.setRating(0);
        holder.comment.setText(null);
        holder.name.setText(null);
        BeautyBoxBackend.getInstance().loadReviewBasics(reviewId, new BeautyBoxBackend.OnRatingBasicsLoadedListener() {
            @Override
            public void onRatingBasicsLoaded(RatingBasics ratingBasics) {
                // A null result leaves the row empty.
                if(ratingBasics==null || !reviewId.equals(holder.itemView.getTag()))
                    return;
                Log.d("reviewLong",ratingBasics.rating+"L");
                // The rating is stored as text and parsed here. For example, "4.0" shows four
                // stars.
                holder.review.setRating(Float.parseFloat(ratingBasics.rating));
                holder.comment.setText(ratingBasics.comment);
                holder.review.setClickable(false);
                BeautyBoxBackend.getInstance().loadUserBasicsOnce(ratingBasics.userId, new BeautyBoxBackend.OnUserBasicsLoaded() {
                    @Override
                    public void onLoaded(CustomerBasics customer) {
                        if (customer==null || !reviewId.equals(holder.itemView.getTag()))
                            return;
                        holder.name.setText(customer.name);
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // Before setReviewIds is called the list is null, so zero rows are reported and
        // onBindViewHolder never reads it.
        if(reviewIds==null)
            return 0;
        return reviewIds.size();
    }

    /**
     * Replaces the list reference and rebinds every row, so each review is fetched again.
     */
    public void setReviewIds(ArrayList<String> ids){
        reviewIds=ids;
        notifyDataSetChanged();
    }
}

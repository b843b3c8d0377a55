/*
 * Lists the review ids of one business. The business is named by the "businessId" intent extra,
 * or, when that extra is absent, by the signed-in user's uid, which is the case when opened from
 * the profile-editing screen. The backend answers through the OnServicesLoadedListener callback,
 * reused here for review ids. A null answer shows a "No reviews to show" message instead.
 */
package com.example.fahadsaleem.beautybox.Controller.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.R;
import com.example.fahadsaleem.beautybox.View.Adapters.ReviewsAdapter;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class ActivityBusinessReviews extends AppCompatActivity implements BeautyBoxBackend.OnServicesLoadedListener {

    ReviewsAdapter adapter;
    RecyclerView reviewsRv;
    TextView statusReviews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews);

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String businessId = getIntent().getStringExtra("businessId");

        statusReviews = findViewById(R.id.statusReviews);

        reviewsRv = findViewById(R.id.reviewsRV);
        adapter = new ReviewsAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ActivityBusinessReviews.this);

        reviewsRv.setLayoutManager(linearLayoutManager);
        reviewsRv.setAdapter(adapter);

        // Without the extra, the uid is used as the business id, which shows the signed-in owner's
        // own reviews.
        if(businessId != null){//load reviews for the desired businessId
            BeautyBoxBackend.getInstance().loadBusinessReviews(businessId,this);
        }
        else{
            BeautyBoxBackend.getInstance().loadBusinessReviews(FirebaseAuth.getInstance().getCurrentUser().getUid(),this);
        }
    }


    @Override
    public void onAllServicesLoaded(ArrayList<String> reviewIds) {

        // A null list means there are no reviews. The adapter is also given null so it shows no
        // rows.
        if(reviewIds == null){
            statusReviews.setVisibility(View.VISIBLE);
            statusReviews.setText("No reviews to show");
            adapter.setReviewIds(null);
            return;
        }

        // Hides any message left from an earlier null result before showing the ids.
        statusReviews.setVisibility(View.GONE);

        adapter.setReviewIds(reviewIds);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up returns to the screen that opened this one, as it was left there.
        finish();
        return true;
    }
}

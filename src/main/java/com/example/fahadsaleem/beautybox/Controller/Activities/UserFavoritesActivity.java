/*
 * Lists the signed-in user's favorite businesses by ID and opens the main user screen for the one
 * that is tapped. onCreate builds the adapter with a click callback and asks the backend for the
 * current uid's favorites. onLoaded then hands the ID list to the adapter. A tap starts
 * UserMainActivity with the business ID and closes this screen.
 */
package com.example.fahadsaleem.beautybox.Controller.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.R;
import com.example.fahadsaleem.beautybox.View.Adapters.FavoritesListAdapter;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class UserFavoritesActivity extends AppCompatActivity implements BeautyBoxBackend.OnUserFavoritesLoadedListener {
    RecyclerView favoritesRV;
    /**
     * The adapter uses this callback to report which business row was tapped, by its ID.
     */
    public interface OnFavoriteClicked{
        void onClicked(String businessID);
    }
    FavoritesListAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        favoritesRV = findViewById(R.id.favoritesRV);
        favoritesRV.setHasFixedSize(true);
        adapter=new FavoritesListAdapter(getApplicationContext(), new OnFavoriteClicked() {
            @Override
            public void onClicked(String businessID) {
                Intent intent = new Intent(UserFavoritesActivity.this, UserMainActivity.class);
                // The receiving screen gets the tapped business ID under the key "fav_act".
                intent.putExtra("fav_act", businessID);
                startActivity(intent);
                // This screen closes after the launch, so it is not left underneath the new
                // screen.
                finish();
            }
        });
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        favoritesRV.setLayoutManager(layoutManager);
        favoritesRV.setAdapter(adapter);
        BeautyBoxBackend.getInstance().loadUserFavorites(FirebaseAuth.getInstance().getCurrentUser().getUid(),this);
    }

    @Override
    public void onLoaded(ArrayList<String> ids) {

         // A null result leaves the list as it was.
         if(ids == null)
             return;
        // Only the first ID is logged, and the empty check comes first because get(0) on an empty
        // list would throw.
        if(!ids.isEmpty())
            Log.d("getIds", ids.get(0));
        // An empty list clears the rows.
        adapter.setBusinessList(ids);
        adapter.notifyDataSetChanged();

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up returns to the screen that opened this one, as it was left there.
        finish();
        return true;
    }
}

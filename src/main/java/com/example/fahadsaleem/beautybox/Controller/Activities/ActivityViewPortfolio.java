/*
 * Shows a business's portfolio photos in a two-column grid and opens any tapped photo in a
 * full-image dialog. The business id comes from the "businessId" intent extra. When the extra is
 * present, the backend loads the portfolio and calls onAllServicesLoaded with the photo URLs,
 * which go to the adapter. When the result is null, a "No portfolio found." message appears
 * instead. Without the extra nothing is requested and the grid stays empty.
 */
package com.example.fahadsaleem.beautybox.Controller.Activities;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.Model.Utils.DialogsUtil;
import com.example.fahadsaleem.beautybox.R;
import com.example.fahadsaleem.beautybox.View.Adapters.PortfolioAdapter;

import java.util.ArrayList;

public class ActivityViewPortfolio extends AppCompatActivity implements BeautyBoxBackend.OnServicesLoadedListener
{
	FloatingActionButton addPortfolio;
	RecyclerView portfolioRV;
	TextView statusPortfolio;

	String businessId;
	PortfolioAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_portfolio);

		Toolbar toolbar = findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		businessId = getIntent().getStringExtra("businessId");

		statusPortfolio = findViewById(R.id.statusViewPortfolio);
		portfolioRV = findViewById(R.id.portfolioViewRV);
		// Tap handling reuses the OnImageSelected callback type from ActivityBusinessAddPortfolio,
		// and the adapter passes it the tapped photo's path.
		adapter = new PortfolioAdapter(this,
				new ActivityBusinessAddPortfolio.OnImageSelected()
		{
			@Override
			public void onImageSelected(String path)
			{
				// The dialog's layout must contain a fullImage view, since Glide loads the tapped
				// photo straight into it.
				ImageView imageView = DialogsUtil.showFullImageDialog(ActivityViewPortfolio.this)
						.findViewById(R.id.fullImage);

				Glide.with(getApplicationContext()).load(path).into(imageView);
			}
		});

		portfolioRV.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
		portfolioRV.setAdapter(adapter);

		if(businessId != null)
			BeautyBoxBackend.getInstance().loadBusinessPortfolio(businessId, this);
	}

	/**
	 * Declared by the services listener, but here the list carries portfolio photo URLs.
	 */
	@Override
	public void onAllServicesLoaded(ArrayList<String> portfolioPhotos)
	{
		// Only null shows the message; an empty list hides it and leaves an empty grid.
		if(portfolioPhotos == null)
		{
			statusPortfolio.setVisibility(View.VISIBLE);
			statusPortfolio.setText("No portfolio found.");
			adapter.setPictureUrls(null);

		}
		else
		{
			statusPortfolio.setVisibility(View.GONE);
			adapter.setPictureUrls(portfolioPhotos);
		}
	}

	@Override
	public boolean onSupportNavigateUp()
	{
		// Up returns to the screen that opened this one, as it was left there.
		finish();
		return true;
	}
}

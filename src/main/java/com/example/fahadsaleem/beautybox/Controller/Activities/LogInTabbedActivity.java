/*
 * Hosts login as a swipeable pair of pages, one for customers and one for businesses.
 * SectionsPagerAdapter2 supplies the page fragments. Two listeners keep the ViewPager and
 * TabLayout in step: a swipe selects the matching tab, and a tab tap moves the pager. setupTabView
 * then gives the first two tabs custom views with a label and an icon.
 */
package com.example.fahadsaleem.beautybox.Controller.Activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fahadsaleem.beautybox.R;
import com.example.fahadsaleem.beautybox.View.Adapters.SectionsPagerAdapter2;

public class LogInTabbedActivity extends AppCompatActivity
{
    private SectionsPagerAdapter2 mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout tabLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_signup);
         Toolbar toolbar = findViewById(R.id.toolbar);
         setSupportActionBar(toolbar);
        // Create the adapter that will return a fragment for each section
        // of the activity.
         mSectionsPagerAdapter = new SectionsPagerAdapter2(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
         mViewPager = findViewById(R.id.container);
         mViewPager.setAdapter(mSectionsPagerAdapter);

         tabLayout = findViewById(R.id.tabs);
         // Both directions are needed. This listener moves the tab selection as pages swipe, and
         // the next one moves the pager when a tab is tapped.
         mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
         tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
         // Must come after setContentView and the tabLayout lookup. It needs tabs at positions 0
         // and 1, since getTabAt returns null for a missing index.
         setupTabView();

    }


    /**
     * Returns true without inflating a menu, so the action bar gets no menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. Screens with an Up arrow
        // handle it in their own onSupportNavigateUp.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    public  void setupTabView()
    {
        // Both tabs inflate the same another_custom_tab layout. They differ only in the text and
        // icon set into its menu_text and menu_icon views.
        tabLayout.getTabAt(0).setCustomView(R.layout.another_custom_tab);
        TextView titleText = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.menu_text);
        titleText.setText("Customers");
        ImageView imageView = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.menu_icon);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_black_24dp));
        tabLayout.getTabAt(1).setCustomView(R.layout.another_custom_tab);
        TextView  titleText2 = tabLayout.getTabAt(1).getCustomView().findViewById(R.id.menu_text);
        titleText2.setText("Business");
        ImageView imageView2 = tabLayout.getTabAt(1).getCustomView().findViewById(R.id.menu_icon);
        imageView2.setImageDrawable(getResources().getDrawable(R.drawable.ic_business_center_black_24dp));
    }

}

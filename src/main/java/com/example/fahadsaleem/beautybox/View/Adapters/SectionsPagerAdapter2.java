/*
 * Supplies the two login pages to a pager. Position 0 builds a fresh UserLoginFragment and any
 * other position a BusinessLoginFragment.
 */
package com.example.fahadsaleem.beautybox.View.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.fahadsaleem.beautybox.Controller.Fragments.BusinessLoginFragment;
import com.example.fahadsaleem.beautybox.Controller.Fragments.UserLoginFragment;

/**
 * Pages of the login screen: page 0 is the customer login, page 1 the business login.
 */
public class SectionsPagerAdapter2 extends FragmentPagerAdapter {

    public SectionsPagerAdapter2(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new UserLoginFragment();
        }
        return new BusinessLoginFragment();
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem; a larger count would only repeat the business login
        // page.
        return 2;
    }
}

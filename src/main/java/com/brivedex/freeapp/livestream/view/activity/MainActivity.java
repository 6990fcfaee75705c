package com.brivedex.freeapp.livestream.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.brivedex.freeapp.livestream.R;
import com.brivedex.freeapp.livestream.view.fragment.FragmentFavourite;
import com.brivedex.freeapp.livestream.view.fragment.FragmentTop;

/**
 * The two pages, Top and Favourites, in a ViewPager with a tab strip.
 */
public class MainActivity extends AppCompatActivity {

    // Station taps on both pages; the fragments send every seventh through the interstitial.
    public static int COUNTER_CLICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? FragmentTop.createInstance(0) : FragmentFavourite.createInstance(0);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_top : R.string.tab_favourites);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The player may have changed a favourite. super hands its result to the page on screen,
        // which opened it; the pages off screen get it too, so that they reload as well.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (!fragment.getUserVisibleHint()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}

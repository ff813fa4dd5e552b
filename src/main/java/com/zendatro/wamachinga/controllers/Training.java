/*
 * Shows a two-tab screen whose pages are a TrainingVideo fragment and a VikobaInfo fragment, with
 * the tab titles taken from the pager adapter. onCreate registers a receiver for
 * "videoLoaderNotification" local broadcasts. On its first reply it hides the progress bar, shows
 * a message on "Data Error" and then unregisters itself, and onDestroy unregisters it again.
 */
package com.zendatro.wamachinga.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.fragment.TrainingVideo;
import com.zendatro.wamachinga.fragment.VikobaInfo;
import com.zendatro.wamachinga.utilities.MUNMessage;

import java.util.ArrayList;
import java.util.List;

public class Training extends AppCompatActivity implements TabLayout.OnTabSelectedListener {
    ProgressBar progressBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        progressBar = (ProgressBar) findViewById(R.id.infoProgressBar);
        // The adapter must be set before setupWithViewPager below, which builds the tabs from the
        // adapter's pages and titles.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(this);

        // Registered once per onCreate; the receiver stays active until its first reply or until
        // the activity is destroyed.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(notificationReceiver, new IntentFilter("videoLoaderNotification"));
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Pages appear in the order they are added, so the video page is the first tab and the
        // information page the second.
        adapter.addFragment(new TrainingVideo(), "Mafunzo");
        adapter.addFragment(new VikobaInfo(), "Ujumbe muhimu");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Keeps pages and titles in two parallel lists, where the same index gives a page and its
     * title.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        // Page titles, in the order of the pages.
        private final List<String> titles = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Adding to both lists together keeps the indexes matched; a page added without a title
         * would make getPageTitle return the wrong title or fail.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("localNotificationStatus");
            // The progress bar is hidden for any status, including ones the switch does not
            // handle.
            progressBar.setVisibility(View.GONE);
            switch (status) {
                case "Finished":
                    //The video loading is finished
                    break;
                case "Network Error":

                    break;
                case "Data Error":
                    MUNMessage.message(getBaseContext(), "Data Error!");
                    break;
            }
            // Unregistering after the first reply makes the receiver one-shot, so later broadcasts
            // are ignored.
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(notificationReceiver);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving before the reply arrives; unregistering a receiver that already removed
        // itself does nothing.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(notificationReceiver);
    }
}

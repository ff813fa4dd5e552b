/*
 * Shows an about screen whose toolbar serves as the action bar, with a white title and an up arrow
 * that acts like Back, and a line with the installed package's versionName.
 */
package com.zendatro.wamachinga.controllers;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.zendatro.wamachinga.R;

/**
 * Names the app and its version (from PackageManager).
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar_id);
        // getSupportActionBar below returns this toolbar's bar only once it has been set here.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.about_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);

        TextView versionView = (TextView) findViewById(R.id.about_version);
        // Stays empty if the package lookup fails, so the line then reads just "Toleo: ".
        String version = "";
        try {
            // Flags 0 asks for no extra package details; only versionName is read.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionView.setText("Toleo: " + version);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled above; it is handled as a Back press and
        // consumed.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

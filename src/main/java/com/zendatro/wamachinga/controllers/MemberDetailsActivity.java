/*
 * Shows one group member's profile, received as a serialized UserInfo extra, and loads their photo
 * through the shared Volley ImageLoader. When the viewer is chairman or signatory and the member
 * is not yet approved, an activation button is shown. Tapping it registers activationReceiver and
 * starts MemberActivationService. The service replies once on "groupMemberActivation", and the
 * receiver recolours and relabels the button and then unregisters itself.
 */
package com.zendatro.wamachinga.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.models.UserInfo;
import com.zendatro.wamachinga.networking.MunSharedNetwork;
import com.zendatro.wamachinga.services.MemberActivationService;
import com.zendatro.wamachinga.utilities.MUNMessage;

public class MemberDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    Button activationButton;
    ProgressBar progressBar;
    MUNDatabaseAdapter dbAdapter;
    UserInfo memberInfo;
    /**
     * The loader comes from the app-wide MunSharedNetwork, so cached images are shared with other
     * screens.
     */
    ImageLoader imageLoader;
    TextView nameTextView;
    TextView phoneTextView;
    TextView detailsTextView;
    ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_details);

        dbAdapter = new MUNDatabaseAdapter(this);
        //Initialise imageLoader here
        imageLoader = MunSharedNetwork.getSharedNetwork(this).getImageLoader();

        activationButton = findViewById(R.id.activation_button);
        activationButton.setOnClickListener(this);
        progressBar = findViewById(R.id.infoProgressBar);
        nameTextView = findViewById(R.id.member_name_text_view);
        phoneTextView = findViewById(R.id.member_phone_text_view);
        detailsTextView = findViewById(R.id.more_details_view);
        photoView = findViewById(R.id.imageView);

        // Both role flags are read once, here. A value of 1 means the logged-in user holds that
        // role.
        int isChairMan = dbAdapter.getIntValueFromDB("is_chairman", "user_info_tb");
        int isSignatory = dbAdapter.getIntValueFromDB("is_signatory", "user_info_tb");
        Bundle extras = getIntent().getExtras();
        // If the screen starts without extras or without a member, the views stay empty and the
        // button keeps its default look.
        if (extras != null){
            memberInfo = (UserInfo) extras.getSerializable("memberDetailsData");
            if (memberInfo != null){

                // The photo request starts first, and its listener hides the progress bar when a
                // bitmap or an error arrives.
                loadProfileImage(memberInfo.getProfileUrl());
                nameTextView.setText(String.format("%s %s", memberInfo.getFirstName(), memberInfo.getLastName()));
                phoneTextView.setText(memberInfo.getUserPhone());
                detailsTextView.setText(memberInfo.getMoreDetails());

                // Taken together, the button stays visible only for an unapproved member when the
                // viewer is chairman or signatory. A viewer with neither role hits this first
                // branch. An approved member falls to the last branch.
                if ((!memberInfo.isApproved() && isChairMan != 1) && (!memberInfo.isApproved() && isSignatory != 1) ){
                    activationButton.setVisibility(View.GONE);
                }else if ((!memberInfo.isApproved() && isChairMan == 1) || (!memberInfo.isApproved() && isSignatory == 1) ){
                    // Unapproved member: highlight the activation button
                    activationButton.setBackgroundColor(Color.parseColor("#800000"));
                }else{
                    activationButton.setVisibility(View.GONE);
                }


            }
        }
        // set up toolbar
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar_id);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Taarifa za mwanachama");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setTitleTextColor(Color.WHITE);

        }catch (NullPointerException pE){
            pE.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activation_button:
                // The receiver is registered on every tap, before the service starts, so the reply
                // is caught.
                LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(activationReceiver, new IntentFilter("groupMemberActivation"));
                progressBar.setVisibility(View.VISIBLE);
                if (memberInfo != null){
                    Intent intent = new Intent(this, MemberActivationService.class);
                    // The whole UserInfo is handed to the service, which decides from it which
                    // member to activate.
                    intent.putExtra("memberDetailsData", memberInfo);
                    startService(intent);
                }
                break;
        }
    }

    private BroadcastReceiver activationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each status maps to a button label or a toast. Any status not listed only hides the
            // progress bar.
            String notificationStatus = intent.getStringExtra("localNotificationStatus");
            progressBar.setVisibility(View.GONE);

            switch (notificationStatus) {
                case "Network Error":
                    MUNMessage.message(getBaseContext(), "Network error, Jaribu tena");
                    break;
                case "noSuchGroupMemberStatus":
                    // After an error the click listener stays in place, so the user can tap again
                    // to retry.
                    activationButton.setBackgroundColor(Color.parseColor("#800000"));
                    activationButton.setText("Member error 404");
                    break;

                case "unAuthorizedRequest":
                    activationButton.setBackgroundColor(Color.parseColor("#800000"));
                    activationButton.setText("Authorization error");
                    break;

                case "No such group":
                    activationButton.setBackgroundColor(Color.parseColor("#800000"));
                    activationButton.setText("Group error 404");

                    break;
                case "Finished":
                    activationButton.setBackgroundColor(Color.parseColor("#009688"));
                    activationButton.setText("Tayari amehakikiwa");
                    // Removing the listener after success stops a second activation request for
                    // the same member.
                    activationButton.setOnClickListener(null);
                    break;
                case "Data Error":
                    MUNMessage.message(getBaseContext(), "Data Error 602");
                    break;

            }
            // One-shot: after the first reply this receiver hears nothing more until the next tap
            // registers it again.
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(activationReceiver);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadProfileImage(String profileUrl){
        imageLoader.get(profileUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley first calls onResponse at once with a null bitmap when the image isn't
                // cached. That call is skipped, and the progress bar stays until the real
                // response.
                if (response.getBitmap() != null){
                    try {
                        photoView.setImageBitmap(response.getBitmap());
                        photoView.invalidate();
                        progressBar.setVisibility(View.GONE);
                    }catch (NullPointerException npE){
                        npE.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed download the photo keeps its layout default, and only the progress
                // bar is hidden.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving before the reply arrives; unregistering a receiver that already removed
        // itself does nothing.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(activationReceiver);
    }
}

/*
 * Builds the member list each time the screen resumes. It reads the current user's chairman and
 * signatory flags from user_info_tb, loads the stored members, and narrows them to the user's own
 * row unless either flag is 1. A fresh MemberAdapter goes under a header showing the count. A tap
 * maps the row's id back into that same list and opens MemberDetailsActivity, and the menu's
 * search item opens MunSearch.
 */
package com.zendatro.wamachinga.controllers;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.adapters.MemberAdapter;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.models.UserInfo;

import java.util.ArrayList;

/**
 * Lists the group's members stored in group_member_tb. A chairman or signatory sees everyone;
 * any other member sees only their own record (MainActivity loads only that one for them).
 */
public class Members extends AppCompatActivity {

    /**
     * The views and the database helper are set once in onCreate and reused by every loadMembers
     * call.
     */
    ListView listView;
    TextView headerTitle;
    ProgressBar progressBar;
    /**
     * Replaced by each loadMembers call.
     */
    MemberAdapter memberAdapter;
    MUNDatabaseAdapter dbAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar_id);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Wanachama");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        dbAdapter = new MUNDatabaseAdapter(this);

        listView = (ListView) findViewById(R.id.membersListView);
        progressBar = (ProgressBar) findViewById(R.id.infoProgressBar);

        // Inflated with the list as parent only for layout params, not attached; the header is
        // added in onCreate, before onResume's first setAdapter, since older Android versions
        // reject a header added after an adapter.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.listview_header, listView, false);
        headerTitle = (TextView) header.findViewById(R.id.headerTitleTextView);
        // The header takes row 0, so the click's id (not its position) indexes the list.
        listView.addHeaderView(header);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // re-read the table each time, it may have been reloaded meanwhile
        loadMembers();
    }

    private void loadMembers() {
        // Each flag counts as set only when it equals 1; any other value gives the own-record
        // view.
        int isChairman = dbAdapter.getIntValueFromDB("is_chairman", "user_info_tb");
        int isSignatory = dbAdapter.getIntValueFromDB("is_signatory", "user_info_tb");
        ArrayList<UserInfo> stored = dbAdapter.getUserData("allGroupMembers", "group_member_tb");
        final ArrayList<UserInfo> members;
        if ((isChairman == 1) || (isSignatory == 1)) {
            members = stored;
        } else {
            // own record only
            int userId = dbAdapter.getIntValueFromDB("user_id", "user_info_tb");
            members = new ArrayList<>();
            for (UserInfo member : stored) {
                if (member.getUserId() == userId) {
                    members.add(member);
                }
            }
        }

        // A new adapter per load, so the rows show exactly the list read in this call.
        memberAdapter = new MemberAdapter(getBaseContext(), members);
        listView.setAdapter(memberAdapter);
        headerTitle.setText("Idadi ya wanachama  " + members.size());
        // findViewById returns null when the layout has no infoProgressBar; the check just skips
        // hiding it then.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // Set again on each load so the listener captures this call's members list. For example,
        // tapping the first member gives position 1 but id 0, so members.get(0) is used.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // the header row gives a negative id
            if (id < 0) {
                return;
            }
            Intent intent = new Intent(Members.this, MemberDetailsActivity.class);
            // The whole UserInfo goes in as an extra under "memberDetailsData", the same key
            // MunSearch uses.
            intent.putExtra("memberDetailsData", members.get((int) id));
            startActivity(intent);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the action_search item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.group_members_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Opens the search screen on top of this one; this list reloads in onResume when the
            // user comes back.
            case R.id.action_search:
                startActivity(new Intent(this, MunSearch.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

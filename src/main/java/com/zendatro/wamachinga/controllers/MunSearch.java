/*
 * Reads the searchable members once in onCreate and filters them in memory on every text change,
 * rebuilding the list and showing or hiding the empty message. Each search replaces matches, and
 * the tap listener reads that field at click time, so a tap indexes the list on screen. Before the
 * details open, a tapped match is swapped for the member's full group_member_tb record found by
 * phone, when one exists.
 */
package com.zendatro.wamachinga.controllers;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.adapters.MemberAdapter;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.models.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the stored members: what is typed is matched, case-insensitive, against each
 * member's search string (first name, last name, phone). A tap opens the member's details.
 */
public class MunSearch extends AppCompatActivity {

    MUNDatabaseAdapter dbAdapter;
    /**
     * Read once in onCreate; rows added to the table later show only when the screen is created
     * again.
     */
    List<UserInfo> allMembers;
    /**
     * Replaced, not cleared, by each search, so the list adapter and the click listener see the
     * same list.
     */
    List<UserInfo> matches = new ArrayList<>();
    ListView listView;
    TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar_id);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.search_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);

        dbAdapter = new MUNDatabaseAdapter(this);
        allMembers = dbAdapter.getSearchableITemListFromDB();

        listView = (ListView) findViewById(R.id.search_list);
        emptyView = (TextView) findViewById(R.id.search_empty);
        EditText searchInput = (EditText) findViewById(R.id.search_input);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });

        // The list has no header, so id equals the position and indexes matches directly.
        listView.setOnItemClickListener((parent, view, position, id) -> openMemberDetails(matches.get((int) id)));

        // an empty query shows every stored member
        search("");
    }

    private void search(String query) {
        // Trimmed and lower-cased with Locale.ROOT so matching ignores the device language; for
        // example " 0712 " becomes "0712" and matches any member whose search string contains
        // those digits.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        matches = new ArrayList<>();
        for (UserInfo member : allMembers) {
            String searchString = member.getSearchString();
            // An empty needle is contained in every string, so an empty query matches each member
            // with a non-null search string; members whose search string is null never match.
            if (searchString != null && searchString.toLowerCase(Locale.ROOT).contains(needle)) {
                matches.add(member);
            }
        }
        // A fresh adapter on each keystroke, built over the new matches list.
        listView.setAdapter(new MemberAdapter(getBaseContext(), matches));
        // The empty text shows only when nothing matched, including when no members are stored at
        // all.
        emptyView.setVisibility(matches.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openMemberDetails(UserInfo found) {
        // The search rows hold only names and phone: pass the member's full stored record when
        // there is one, so the details screen sees the approval and photo too.
        UserInfo member = found;
        // Looks up the user_id in group_member_tb by phone; a result of 0 or less counts as no
        // stored record, and the tapped match is passed as it is.
        int userId = dbAdapter.getIntFromDB("group_member_tb", "phone", found.getPhone(), "user_id");
        if (userId > 0) {
            UserInfo stored = dbAdapter.getGroupMemberInfo("user_id", userId, "group_member_tb");
            if (stored != null) {
                // The looked-up id is written onto the stored record before it is passed on.
                stored.setUserId(userId);
                member = stored;
            }
        }
        Intent intent = new Intent(this, MemberDetailsActivity.class);
        intent.putExtra("memberDetailsData", member);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

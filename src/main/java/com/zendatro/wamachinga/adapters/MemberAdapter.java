/*
 * Fills each row from a UserInfo: first and last name joined by a space as title, the phone number
 * as subtitle, and a role label taken from the member's flags.
 */
package com.zendatro.wamachinga.adapters;

import android.content.Context;
import android.widget.TextView;

import com.zendatro.wamachinga.models.UserInfo;

import java.util.List;

/**
 * Rows of Members and MunSearch: name, phone and the member's role.
 */
public class MemberAdapter extends RowAdapter<UserInfo> {

    public MemberAdapter(Context context, List<UserInfo> members) {
        super(context, members);
    }

    @Override
    void bind(UserInfo item, TextView title, TextView subtitle, TextView value) {
        title.setText(String.format("%s %s", text(item.getFirstName()), text(item.getLastName())));
        subtitle.setText(text(item.getUserPhone()));
        // Chairman is checked first, so a member flagged as both shows as chairman; the stored
        // role text appears only when neither flag is set.
        if (item.isChairman()) {
            value.setText("Mwenyekiti");
        } else if (item.isSignatory()) {
            value.setText("Mtia saini");
        } else {
            value.setText(text(item.getUserRole()));
        }
    }
}

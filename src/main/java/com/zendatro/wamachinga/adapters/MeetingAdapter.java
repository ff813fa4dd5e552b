package com.zendatro.wamachinga.adapters;

import android.content.Context;
import android.widget.TextView;

import com.zendatro.wamachinga.models.MeetingItem;
import com.zendatro.wamachinga.utilities.MUNUtilites;

import java.util.ArrayList;

/**
 * Rows of the Meetings list: agenda, place and start, and whether the meeting is still to come.
 */
public class MeetingAdapter extends RowAdapter<MeetingItem> {

    public MeetingAdapter(Context context, ArrayList<MeetingItem> meetings) {
        super(context, meetings);
    }

    @Override
    void bind(MeetingItem item, TextView title, TextView subtitle, TextView value) {
        title.setText(text(item.getAgenda()));
        subtitle.setText("Mahali: " + text(item.getLocation())
                + "\nMuda: " + MUNUtilites.formatMyDate(text(item.getStartDate())));
        value.setText(item.isScheduled() ? "Kijacho" : "Kimepita");
    }
}

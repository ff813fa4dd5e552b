package com.zendatro.wamachinga.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendatro.wamachinga.R;

import java.util.List;

/**
 * Shared base of the list adapters: one row_item row per item. getItemId returns the position,
 * since the screens use the click's id as the index into their list.
 */
public abstract class RowAdapter<T> extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<T> items;

    RowAdapter(Context context, List<T> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_item, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.row_title);
        TextView subtitle = (TextView) convertView.findViewById(R.id.row_subtitle);
        TextView value = (TextView) convertView.findViewById(R.id.row_value);
        bind(getItem(position), title, subtitle, value);
        return convertView;
    }

    // fills the three texts of a row from its item
    abstract void bind(T item, TextView title, TextView subtitle, TextView value);

    // null shown as an empty text
    static String text(String value) {
        return value == null ? "" : value;
    }
}

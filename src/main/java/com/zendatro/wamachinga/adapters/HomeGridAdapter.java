/*
 * Supplies the home grid's tiles from two parallel arrays: the label at each position comes from
 * the home_tile_labels string array and the icon from the same index of HOME_ICONS. getCount
 * follows the label array, and getView reuses or inflates a row_home_tile view and fills its icon
 * and label for that position.
 */
package com.zendatro.wamachinga.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatro.wamachinga.R;

/**
 * Tiles of MainActivity's home grid. In "show_home_screen" mode the 9 tiles come in the order
 * MainActivity.onItemClick handles them; any other mode shows no tile.
 */
public class HomeGridAdapter extends BaseAdapter {
    // icons in the order of R.array.home_tile_labels
    private static final int[] HOME_ICONS = {
            android.R.drawable.ic_menu_agenda,          // Mikutano
            android.R.drawable.ic_menu_add,             // Wanachama wapya
            android.R.drawable.ic_menu_myplaces,        // Wanachama wetu
            android.R.drawable.ic_menu_send,            // Mikopo
            android.R.drawable.ic_menu_save,            // Akiba zetu
            android.R.drawable.ic_menu_recent_history,  // Miamala
            android.R.drawable.ic_menu_slideshow,       // Mafunzo
            android.R.drawable.ic_menu_info_details,    // Benki
            android.R.drawable.ic_menu_call             // Msaada
    };

    /**
     * Kept so getView can inflate tiles without looking up the inflater on every call.
     */
    private final LayoutInflater inflater;
    private final String[] labels;
    /**
     * Same index as labels; both are either the full home set or both empty.
     */
    private final int[] icons;

    public HomeGridAdapter(Context context, String mode) {
        this.inflater = LayoutInflater.from(context);
        // The constant goes first in equals, so a null mode takes the else branch instead of
        // throwing.
        if ("show_home_screen".equals(mode)) {
            labels = context.getResources().getStringArray(R.array.home_tile_labels);
            icons = HOME_ICONS;
        } else {
            // Empty arrays rather than null, so getCount returns 0 and getView is never asked for
            // a tile.
            labels = new String[0];
            icons = new int[0];
        }
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public String getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the tile index, so a grid click's id runs from 0 to 8 in the HOME_ICONS order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled tile arrives as convertView and keeps its layout; only a null one is
        // inflated, with attachToRoot false so the grid attaches it itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_home_tile, parent, false);
        }
        ImageView iconView = (ImageView) convertView.findViewById(R.id.tile_icon);
        TextView labelView = (TextView) convertView.findViewById(R.id.tile_label);
        // icons is indexed by the same position as labels, so the label array must hold no more
        // than the nine entries of HOME_ICONS.
        iconView.setImageResource(icons[position]);
        labelView.setText(labels[position]);
        return convertView;
    }
}

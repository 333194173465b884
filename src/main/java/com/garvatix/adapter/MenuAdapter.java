/*
 * Backs a grid of menu tiles with the caller's own list, which is held by reference and not
 * copied, so count, item and the position-as-id always follow that list's current contents.
 * getView reuses the tile the grid passes in when there is one, inflates item_menu only when there
 * is none, and then sets the icon and title for that position.
 */
package com.garvatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatix.R;
import com.garvatix.models.RechargeLimit;

import java.util.List;

/**
 * Grid menu tiles. Each RechargeLimit item carries the tile's icon drawable in maxValue and its
 * title in operator.
 */
public class MenuAdapter extends BaseAdapter {
    private Context context;
    private List<RechargeLimit> items;

    public MenuAdapter(Context context, List<RechargeLimit> items, String operatorType) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with false lets the inflated root take the grid's layout params
            // without being attached, because the grid adds the returned view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.menu_icon);
        TextView title = (TextView) convertView.findViewById(R.id.menu_title);
        icon.setImageResource(items.get(position).getMaxValue());
        title.setText(items.get(position).getOperator());
        return convertView;
    }
}

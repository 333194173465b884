/*
 * Fills an operator grid from the caller's list of ContactRecord, held by reference, with one
 * item_operator tile per record in list order and the position as its id. getView reuses a
 * passed-in tile or inflates a new one. It then fills the icon through ImageLoaderHelper and the
 * name through OperatorHelper.toDisplayName, both from the record at that position.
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
import com.garvatix.core.OperatorHelper;
import com.garvatix.image.ImageLoaderHelper;
import com.garvatix.models.ContactRecord;

import java.util.List;

/**
 * Operator tiles. The ContactRecord fields are reused as in OperatorsActivity: the address holds
 * the operator icon URL and the phone number the operator name (such as "AIRTEL") shown through
 * its display name.
 */
public class OperatorGridAdapter extends BaseAdapter {
    private Context context;
    private List<ContactRecord> operators;

    public OperatorGridAdapter(Context context, List<ContactRecord> operators, String serviceMode) {
        this.context = context;
        this.operators = operators;
    }

    @Override
    public int getCount() {
        return operators.size();
    }

    @Override
    public Object getItem(int position) {
        return operators.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_operator, parent, false);
        }
        // Both children are looked up on every call, whether the tile is new or recycled, so a
        // recycled tile is always rebound to the current position.
        ImageView icon = (ImageView) convertView.findViewById(R.id.operator_icon);
        TextView name = (TextView) convertView.findViewById(R.id.operator_name);
        ImageLoaderHelper.displayImage(icon, operators.get(position).getAddress(), null);
        name.setText(OperatorHelper.toDisplayName(operators.get(position).getPhoneNumber()));
        return convertView;
    }
}

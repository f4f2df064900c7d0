package com.prisator.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Time-zone offsets for the settings spinner. The closed spinner shows the offset after the label
 * ("Time zone: UTC+3"); the drop-down list shows the offsets alone. Both item layouts must be a
 * single TextView.
 */
public class SettingsOtherTZSpinnerAdapter extends ArrayAdapter<String> {

    private final String label;

    public SettingsOtherTZSpinnerAdapter(Context context, int resource, String[] items, String label) {
        super(context, resource, items);
        this.label = label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(label + ": " + getItem(position));
        return view;
    }
}

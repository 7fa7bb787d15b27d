/*
 * Builds the rows of an app list from three lists matched by index. ArrayAdapter holds the names,
 * which set the row count and feed getItem, while getView looks up the icon and usage at the same
 * position. The lists may differ in length, and only the names decide how many rows there are.
 */
package com.briletro.wifianalyzer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * One row an app: its icon, name and data usage in MB. A row past the end of the image or usage
 * list shows the name alone.
 */
public class AdapterApps extends ArrayAdapter<String> {
    private final List<Integer> imageIds;
    private final List<Double> usage;

    public AdapterApps(Context context, List<String> names, List<Integer> imageIds, List<Double> usage) {
        super(context, R.layout.item_app, names);
        this.imageIds = imageIds;
        this.usage = usage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.item_app, parent, false);
        }
        ((TextView) row.findViewById(R.id.tvAppName)).setText(getItem(position));
        ImageView icon = row.findViewById(R.id.ivAppIcon);
        TextView use = row.findViewById(R.id.tvAppUse);
        // A recycled row keeps whatever it showed last, so both branches set visibility every time
        // to stop a reused row from showing another app's icon or usage.
        if (position < imageIds.size()) {
            icon.setImageResource(imageIds.get(position));
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        if (position < usage.size()) {
            // #.00 always prints two decimals but drops a zero whole part: 12.5 prints 12.50 MB,
            // and 0.5 prints .50 MB.
            use.setText(new DecimalFormat("#.00").format(usage.get(position)) + " MB");
            use.setVisibility(View.VISIBLE);
        } else {
            use.setVisibility(View.GONE);
        }
        return row;
    }
}

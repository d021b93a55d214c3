/*
 * Shows one row per app from two parallel lists, labels and icons, where row i pairs labels[i]
 * with icons[i]. Both lists are held by reference, not copied, and getItem returns the label, so
 * callers read rows back as label strings.
 */
package com.qualavan.simplesolutions.centralcontrolios.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualavan.simplesolutions.centralcontrolios.R;

import java.util.List;

/**
 * A row per app, with its icon and label; row i is entry i of the screen's list.
 */
public class allAppsNotAddedListAdapter extends BaseAdapter {

    private final Context context;
    private List<String> labels;
    private List<Drawable> icons;

    public allAppsNotAddedListAdapter(Context context, List<String> labels, List<Drawable> icons) {
        this.context = context;
        this.labels = labels;
        this.icons = icons;
    }

    /**
     * Replaces the rows with the whole new list.
     */
    public void add(List<String> labels, List<Drawable> icons) {
        this.labels = labels;
        this.icons = icons;
        notifyDataSetChanged();
    }

    /**
     * Deletes entry pos from both lists together so they stay aligned; because these are the
     * caller's own list objects, the caller sees the removal as well.
     */
    public void remove(int pos) {
        labels.remove(pos);
        icons.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one and inflates row_app only otherwise;
        // icons must be at least as long as labels, since the row count comes from labels alone.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_app, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.appIcon)).setImageDrawable(icons.get(position));
        ((TextView) convertView.findViewById(R.id.appLabel)).setText(labels.get(position));
        return convertView;
    }
}

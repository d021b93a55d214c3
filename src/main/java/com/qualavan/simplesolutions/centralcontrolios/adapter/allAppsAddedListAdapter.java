package com.qualavan.simplesolutions.centralcontrolios.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * The favourite apps' rows; the same members as the other apps' adapter.
 */
public class allAppsAddedListAdapter extends allAppsNotAddedListAdapter {

    public allAppsAddedListAdapter(Context context, List<String> labels, List<Drawable> icons) {
        super(context, labels, icons);
    }
}

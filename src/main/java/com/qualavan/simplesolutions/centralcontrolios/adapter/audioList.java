/*
 * Shows one row per song from two parallel arrays, titles and artists, where row i shows titles[i]
 * with artists[i]; the row count and getItem come from titles alone, so artists must be at least
 * as long.
 */
package com.qualavan.simplesolutions.centralcontrolios.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualavan.simplesolutions.centralcontrolios.R;

/**
 * A row per song, with its title and artist.
 */
public class audioList extends BaseAdapter {

    private final Context context;
    private final String[] titles;
    private final String[] artists;

    public audioList(Context context, String[] titles, String[] artists) {
        this.context = context;
        this.titles = titles;
        this.artists = artists;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates row_song only when no recycled row is passed in; a reused row has both texts
        // overwritten, so no earlier title or artist is left on it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_song, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.songTitle)).setText(titles[position]);
        ((TextView) convertView.findViewById(R.id.songArtist)).setText(artists[position]);
        return convertView;
    }
}

/*
 * Supplies a list widget with one row per programme-guide entry, filling the hour and programme
 * text views of an inflated row from the matching EpgEntry. The list is kept by reference, so its
 * size at each getCount call decides how many rows are shown.
 */
package com.ixnelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnelor.R;
import com.ixnelor.model.EpgEntry;

import java.util.List;

public final class EpgAdapter extends BaseAdapter {
    private List<EpgEntry> entries;
    private LayoutInflater inflater;

    public EpgAdapter(Context context, List<EpgEntry> entries) {
        this.entries = entries;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override public int getCount() {
        return entries.size();
    }

    @Override public Object getItem(int position) {
        return position;
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when no recycled view is offered; a recycled row keeps its
            // old texts until they are overwritten below.
            convertView = inflater.inflate(R.layout.epg_item, null);
        }

        EpgEntry e = entries.get(position);
        // A null entry skips the text updates, so a recycled row would keep the previous entry's
        // hour and programme.
        if (e != null) {
            TextView hour = (TextView)convertView.findViewById(R.id.hora);
            TextView program= (TextView)convertView.findViewById(R.id.programa);

            // Set values and texts
            hour.setText(e.time);
            program.setText(e.program);
        }

        return convertView;
    }
}

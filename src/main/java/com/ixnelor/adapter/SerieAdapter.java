/*
 * Shows Serie items as poster cards in a RecyclerView, with title, an optional subtitle and a
 * Picasso-loaded poster, and opens SerieActivity for the tapped serie. filter narrows items by
 * title using a snapshot of the full list kept in pending.
 */
package com.ixnelor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixnelor.R;
import com.ixnelor.SerieActivity;
import com.ixnelor.model.Serie;

import java.util.ArrayList;
import java.util.List;

public final class SerieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Serie> items;
    public List<Serie> pending = new ArrayList<>();

    private Context context;

    public SerieAdapter(Context context, List<Serie> items) {
        this.context = context;
        this.items = items;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.serie, parent, false);
        return new SerieHolder(view);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Serie serie = this.items.get(i);
        SerieHolder holder = (SerieHolder)viewHolder;

        holder.serie= serie;

        holder.titleView.setText(serie.title);
        holder.titleView.setSelected(true);

        // The subtitle is set only if the layout provides a textView2.
        if (holder.subtitle != null)
            holder.subtitle.setText(serie.subtitle);

        Picasso.get().load(serie.poster).into(holder.posterView, null);
    }

    @Override public int getItemCount() {
        return this.items.size();
    }

    // This method searches using the name
    public void filter(String text) {
        // pending is filled from items only while it is empty, so the full list is captured on the
        // first search and every later search, including a shorter one, matches against it.
        // Matching is a case-insensitive substring test: "los" keeps "Lost" and "The Closer"
        // alike, and an empty text restores every serie.
        if (pending.size() == 0) pending.addAll(items);
        items.clear();

        text = text.toLowerCase();

        for (Serie el : pending) {
            if (el.title.toLowerCase().contains(text))
                items.add(el);
        }

        notifyDataSetChanged();
    }

    final class SerieHolder extends RecyclerView.ViewHolder {
        public Serie serie;
        public TextView titleView, subtitle;
        public ImageView posterView;

        public SerieHolder(View v) {
            super(v);

            this.titleView = (TextView)v.findViewById(R.id.textView1);
            this.subtitle = (TextView)v.findViewById(R.id.textView2);
            this.posterView = (ImageView)v.findViewById(R.id.imageView1);

            // serie is reassigned on each bind, so the tap opens whatever serie the card shows at
            // that moment.
            v.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    SerieActivity.start(v.getContext(), serie);
                }
            });
        }
    }
}

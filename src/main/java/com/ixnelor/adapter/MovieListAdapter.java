/*
 * Feeds a RecyclerView with a mixed list where Movie items become poster cards and every other
 * item becomes a Heading title row. The view type from getItemViewType (1 for Movie, 2 otherwise)
 * decides both the layout inflated and the cast used when binding, so non-Movie items must be
 * Heading objects. filter narrows the shown list by title against a snapshot kept in pending, and
 * a card tap opens MovieActivity for the bound movie.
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
import com.ixnelor.MovieActivity;
import com.ixnelor.R;
import com.ixnelor.model.Heading;
import com.ixnelor.model.Movie;

import java.util.ArrayList;
import java.util.List;

public final class MovieListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Object> items;
    public List<Object> pending = new ArrayList<>();

    private Context context;

    public MovieListAdapter(Context context, List<Object> items) {
        this.items = items;
        this.context= context;
    }

    @Override public int getItemViewType(int position) {

        if (items.get(position) instanceof Movie) return 1;
        return 2;

    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie, parent, false);
            return new MovieHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_title, parent, false);
            return new TitleHolder(view);
        }
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        if (viewHolder.getItemViewType() == 1) {
            Movie movie = (Movie)this.items.get(i);
            MovieHolder holder = (MovieHolder)viewHolder;

            holder.movie      = movie;
            holder.posterUrl  = movie.imageUrl;
            holder.backdropUrl= movie.backdrop;
            holder.movieId    = movie.id;

            // Set texts and values
            holder.titleView.setText(movie.title);
            holder.titleView.setSelected(true);

            // The info line joins the two fields with a single space, e.g. "2016" and "HD" give
            // "2016 HD".
            holder.infoView.setText(movie.info + " " + movie.extraInfo);

            // detail is shown only when a detail view exists and the value is not the string "0";
            // movie.detail must be non-null.
            if (holder.detailView != null && !movie.detail.equals("0"))
                holder.detailView.setText(movie.detail);

            // An empty image URL shows the bundled logo instead of asking Picasso to load it.
            if (movie.imageUrl.isEmpty())
                holder.posterView.setImageResource(R.drawable.logo);
            else
                Picasso.get().load(movie.imageUrl).into(holder.posterView, null);

        } else {
            Heading heading = (Heading)items.get(i);
            TitleHolder holder = (TitleHolder)viewHolder;

            holder.title.setText(heading.title);
        }

    }

    @Override public int getItemCount() {
        return items.size();
    }

    // This method searches using the name
    public void filter(String text) {
        // The unfiltered list is copied into pending whenever pending is empty, normally on the
        // first call only; later calls filter from that copy, so a search can widen again.
        // Matching is a case-insensitive substring test and Headings are always dropped: filtering
        // [Heading, "Alien", "Up"] with "UP" leaves only "Up", and an empty text keeps every Movie
        // but no Heading.
        if (pending.size() == 0) pending.addAll(items);
        items.clear();

        text = text.toLowerCase();

        for (Object el : pending) {
            if (!(el instanceof Movie)) continue;

            if (((Movie)el).title.toLowerCase().contains(text))
                items.add(el);
        }

        notifyDataSetChanged();
    }

    final class MovieHolder extends RecyclerView.ViewHolder {
        public Movie movie;
        public String movieId, posterUrl, backdropUrl;
        public TextView titleView, infoView, detailView;
        public ImageView posterView;

        public MovieHolder(View v) {
            super(v);

            this.titleView = (TextView)v.findViewById(R.id.textView1);
            this.infoView = (TextView)v.findViewById(R.id.textView2);
            this.posterView = (ImageView)v.findViewById(R.id.imageView1);

            // movie is reassigned on every bind, so the tap opens the movie the card currently
            // shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    MovieActivity.launch(context, movie);
                }
            });
        }
    }

    final class TitleHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public TitleHolder(View v) {
            super(v);

            this.title = (TextView)v.findViewById(R.id.textView1);
        }
    }
}

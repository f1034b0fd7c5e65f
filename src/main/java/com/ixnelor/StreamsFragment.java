/*
 * Shows a grid of streams chosen from a list the caller passes to filterStreams. The list is
 * narrowed by category or by allowed values. Callers create the fragment with newInstance, may
 * call withAllowedValues, then call filterStreams before onCreate, which builds the StreamAdapter
 * over the chosen list. onCreateView shows an offline dialog that finishes the activity, or sets
 * up the grid. With no allowed values given, it first loads favorite ids from the database. Screen
 * views go to analytics when the fragment becomes visible.
 */
package com.ixnelor;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixnelor.adapter.StreamAdapter;
import com.ixnelor.database.DatabaseHelper;
import com.ixnelor.model.Stream;
import com.ixnelor.util.AppSettings;

import java.util.ArrayList;
import java.util.List;

public final class StreamsFragment extends Fragment
{
    private boolean hasAllowedValues = false;
    private List<String> allowedValues;
    /**
     * When set, allowed values are matched against stream titles instead of ids. It also names the
     * favorites list, and it is copied to the adapter's listId.
     */
    String filterKey;
    private boolean filterByAllowed = false;
    private List<Stream> streams;

    private String title;
    private String category;

    private StreamAdapter adapter;

    public static StreamsFragment newInstance(String title, String category)
    {
        StreamsFragment fragment = new StreamsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("category", category);
        fragment.setArguments(bundle);
        // Category is also set directly because filterStreams may run before onCreate reads the
        // arguments. Without this, its isEmpty call would meet a null category.
        fragment.category = category;
        return fragment;
    }

    /**
     * Chooses the streams to show. With allowed values, a stream is kept if its id (or its title when
     * filterKey is set) is in the list. An empty category keeps every stream, and any other
     * category keeps only streams whose category equals it. Category must be non-null unless allowed
     * values are set. Returns this for chaining.
     */
    public final StreamsFragment filterStreams(List<Stream> allStreams)
    {
        if (filterByAllowed)
        {
            streams = new ArrayList();
            for (Stream stream : allStreams) {
                if (allowedValues.contains(filterKey == null ? stream.id : stream.title)) {
                    streams.add(stream);
                }
            }
        } else if (category.isEmpty())
        {
            streams = allStreams;
            // The all-streams fragment also registers its adapter in MainActivity.adapter.
            MainActivity.adapter = adapter;
        }
        else {
            streams = new ArrayList();
            for (Stream stream : allStreams) {
                if (category.equals(stream.category)) {
                    streams.add(stream);
                }
            }
        }
        return this;
    }

    /**
     * Switches filterStreams to the allowed-values branch, so it must be called before
     * filterStreams.
     */
    public final StreamsFragment withAllowedValues(List<String> values)
    {
        filterByAllowed = true;
        allowedValues = values;
        return this;
    }

    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            title = getArguments().getString("title");
            category = getArguments().getString("category");
        }
        // The adapter is built over whatever list filterStreams chose, so filterStreams has to run
        // first.
        adapter = new StreamAdapter(getActivity(), streams);
        if (filterKey != null) {
            adapter.listId = filterKey;
        }
    }



    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_streams, container, false);
        // When offline, only the dialog is shown. Its button finishes the host activity, and the
        // grid is never set up.
        if (AppSettings.isOffline(getActivity())){
            new AlertDialog.Builder(getActivity(), R.style.AppDialog).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which)
                {
                    StreamsFragment.this.getActivity().finish();
                }
            }).setTitle("No hay conexión a internet").create().show();
        }else {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity());
            if (allowedValues == null)
            {
                String favoritesListId;
                // Without a filterKey, favorites come from list "0".
                if (filterKey == null) {
                    favoritesListId = "0";
                } else favoritesListId = filterKey;
                allowedValues = databaseHelper.getFavoriteStreamIds(favoritesListId);
            }
            if (allowedValues.size() > 0) {
                hasAllowedValues = true;
            }
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv);
            recyclerView.setHasFixedSize(true);

            int orientation = getActivity().getResources().getConfiguration().orientation;
            boolean hasTouchscreen = AppSettings.appContext.getPackageManager().hasSystemFeature("android.hardware.touchscreen");
            // Orientation 1 is portrait. Only a touchscreen device in portrait gets 3 columns, and
            // all other cases get 4.
            int columns = hasTouchscreen && orientation == 1 ? 3 : 4;

            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
            {
                public final int getSpanSize(int pos)
                {
                    // Streams with showBigImage set fill a whole row, others take one cell. The captured
                    // columns value must match the layout manager's span count.
                    return streams.get(pos).showBigImage ? columns : 1;
                }
            });
            // The data is already in memory, so the spinner is hidden at once.
            progressBar.setVisibility(android.view.View.GONE);
            // The adapter normally comes from onCreate, and is built here only if missing.
            if (adapter == null) {
                adapter = new StreamAdapter(getActivity(), streams);
            }

            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);


            // Registers this adapter when filterStreams ran before onCreate had made it, which
            // leaves MainActivity.adapter still null.
            if (("".equals(category)) && (MainActivity.adapter == null)) {
                MainActivity.adapter = adapter;
            }
            recyclerView.setFocusable(true);
            recyclerView.requestFocus();
        }
        return view;
    }


    public final void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Sends a hit only when the fragment is both visible and resumed and has a title. A title
        // "X" is reported as screen "TV - X".
        if ((isVisibleToUser) && (isResumed()) && (title != null))
        {
            Tracker localTracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
            localTracker.setScreenName("TV - " + title);
            localTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}

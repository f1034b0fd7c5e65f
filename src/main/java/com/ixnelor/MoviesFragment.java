/*
 * Shows a grid of movies fetched by an HttpTask for "peliculas", grouped under headings.
 * onCreateView builds the grid and its adapter over the shared items list, and registers the
 * adapter in VodActivity.currentAdapter. It then starts the request. The response listener fills
 * items, notifies the adapter and hides the spinner. When AppSettings.pendingTarget is 2, it also
 * opens the movie whose id came in the activity's msg_2 extra. Heading entries span a full row,
 * and movies take one cell each.
 */
package com.ixnelor;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.ixnelor.adapter.MovieListAdapter;
import com.ixnelor.model.Heading;
import com.ixnelor.model.Movie;
import com.ixnelor.util.AppSettings;
import com.ixnelor.util.HttpHelper.HttpTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public final class MoviesFragment extends Fragment
{
    /**
     * Holds Heading and Movie objects in display order. The adapter and the span lookup read this
     * same list, so a position means the same entry to both.
     */
    List<Object> items;
    private MovieListAdapter adapter;

    public static MoviesFragment newInstance()
    {
        return new MoviesFragment();
    }

    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Sets the app-wide default font each time the view is created.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/Aaargh.ttf").setFontAttrId(R.attr.fontPath).build());
        View view = inflater.inflate(R.layout.fragment_streams, container, false);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Tints the indeterminate spinner with the accent color; SRC_IN keeps the drawable's shape
        // and replaces its color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv);

        // Declares that item changes never resize the RecyclerView itself, so it can skip a full
        // relayout on updates.
        rv.setHasFixedSize(true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        double density = displayMetrics.densityDpi;
        double x = Math.pow(displayMetrics.widthPixels / density, 2);
        double y = Math.pow(displayMetrics.heightPixels / density, 2);
        int orientation = getActivity().getResources().getConfiguration().orientation;

        // Orientation 1 is portrait. A touchscreen device gets 3 columns in portrait and 4
        // otherwise, and a device without a touchscreen gets 6. The same value is the full-row
        // span for headings.
        int columns = getActivity().getPackageManager().hasSystemFeature("android.hardware.touchscreen") ? orientation == 1 ? 3 : 4 : 6;
        rv.setLayoutManager(new GridLayoutManager(getActivity(), columns));

        ((GridLayoutManager) rv.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            public final int getSpanSize(int pos)
            {
                // A heading takes every cell of its row. With 4 columns, a heading spans 4, so
                // each section's movies start on a fresh row.
                return items.get(pos) instanceof Heading ? columns : 1;
            }
        });
        items = new ArrayList();
        adapter = new MovieListAdapter(getActivity(), items);
        // The activity keeps whichever adapter was created last, so creating another fragment's
        // view replaces this one.
        VodActivity.currentAdapter = adapter;

        rv.setAdapter(adapter);
        new HttpTask("peliculas", new HttpTask.ResponseListener()
        {
            public final void onResponse(int httpStatusCode, String response)
            {
                // A fragment left before the answer has no activity: the answer is dropped.
                if (getActivity() == null) return;
                try
                {
                    // The response is an array of sections, and each section is an array of movie
                    // rows.
                    JSONArray sections = new JSONArray(response);
                    // "Populares" goes before section 0 and "Ultimas Agregadas" before section 1.
                    // Sections after index 1 get no heading of their own and continue under the
                    // second.
                    items.add(new Heading("Populares"));
                    for (int i = 0; i < sections.length(); i++)
                    {
                        JSONArray json = sections.getJSONArray(i);
                        if (i == 1) {
                            items.add(new Heading("Ultimas Agregadas"));
                        }
                        for (int j = 0; j < json.length(); j++)
                        {
                            // Rows are positional: id, name, cover, description, release date,
                            // duration, and an integer rating at index 6. A missing index or a
                            // non-integer rating throws, which ends parsing. The rows added so far
                            // stay, and the adapter is notified of them.
                            JSONArray movieJson = json.getJSONArray(j);
                            String id = movieJson.getString(0);
                            String name = movieJson.getString(1);
                            String coverUrl = movieJson.getString(2);
                            String desc = movieJson.getString(3);
                            String releaseDate = movieJson.getString(4);
                            String duration = movieJson.getString(5);
                            // The integer rating is stored as its decimal string, so 7 becomes
                            // "7".
                            String rating = String.valueOf(movieJson.getInt(6));
                            if (coverUrl.equals("")) {
                                coverUrl = "http://puu.sh/maUKo/8e150a92a0.png";
                            } else if (!coverUrl.startsWith("http")) {
                                coverUrl = "https://image.tmdb.org/t/p/" + coverUrl;
                            }
                            items.add(new Movie(id, name, coverUrl, "https://www.w3schools.com/html/mov_bbb.mp4", desc, releaseDate, rating, duration));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Runs only after a parse with no exception. Switching the state to LOADED
                    // means later loads skip this block.
                    if (AppSettings.state == AppSettings.AppState.INITIAL)
                    {
                        AppSettings.state = AppSettings.AppState.LOADED;

                        Bundle extras = getActivity().getIntent().getExtras();
                        if (extras != null)
                        {
                            String movieId = extras.getString("msg_2", "0");
                            if (!movieId.equals("0")) {
                                // Only searches for the movie; nothing is done with the match
                                for (Object item : items) {
                                    if ((item instanceof Movie) && ((Movie) item).id.equals(movieId))
                                    {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                catch (JSONException ignored) {
                    // Shows whatever rows were added before the parse failed.
                    adapter.notifyDataSetChanged();
                }
                // Runs after both success and failure. The target is cleared before searching, so
                // a later load does not open the movie again. A msg_2 of "0", or a missing one,
                // means nothing was requested, and only the first matching movie is opened.
                if (AppSettings.pendingTarget == 2)
                {
                    AppSettings.pendingTarget = 0;

                    Bundle extras = getActivity().getIntent().getExtras();
                    if (extras != null)
                    {
                        String movieId = extras.getString("msg_2", "0");
                        if (!movieId.equals("0")) {
                            for (Object item : items) {
                                if ((item instanceof Movie)) {

                                    if (((Movie)
                                            item).id.equals(movieId))
                                    {
                                        MovieActivity.launch(getActivity(), (Movie) item);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // The spinner is hidden whatever the outcome of the parse.
                progressBar.setVisibility(View.GONE);
            }
        }).execute();
        // The grid takes focus so it receives key input without a touch first.
        rv.setFocusable(true);
        rv.requestFocus();
        return view;
    }


}

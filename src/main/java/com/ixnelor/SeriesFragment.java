/*
 * Shows a grid of series fetched by an HttpTask for "series". onCreateView creates the series list
 * and the SerieAdapter that reads it, registers the adapter in VodActivity.currentAdapter, and
 * starts the request. The response listener appends parsed Serie objects, notifies the adapter and
 * hides the spinner. When AppSettings.pendingTarget is 3, it opens the series named by the msg_3
 * extra.
 */
package com.ixnelor;

import android.content.Context;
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

import com.ixnelor.adapter.SerieAdapter;
import com.ixnelor.model.Serie;
import com.ixnelor.util.AppSettings;
import com.ixnelor.util.HttpHelper.HttpTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class SeriesFragment extends Fragment
{
    private SerieAdapter adapter;
    /**
     * Filled only by the response listener. The adapter was given this same list, so entries added
     * here show after a notify.
     */
    private List<Serie> series;

    public static SeriesFragment newInstance()
    {
        return new SeriesFragment();
    }

    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_series, container, false);

        // Unlike the movie grid, the spinner keeps its default color.
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv);

        // Declares that item changes never resize the RecyclerView itself, so it can skip a full
        // relayout on updates.
        recyclerView.setHasFixedSize(true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        double density = displayMetrics.densityDpi;
        double x = Math.pow(displayMetrics.widthPixels / density, 2);
        double y = Math.pow(displayMetrics.heightPixels / density, 2);
        int orientation = getActivity().getResources().getConfiguration().orientation;

        // Uses AppSettings.appContext, which must be set before this view is created. A
        // touchscreen device gets 1 column in portrait (orientation 1) and 2 otherwise, and a
        // device without a touchscreen gets 3. Every item takes one cell.
        int columns = AppSettings.appContext.getPackageManager().hasSystemFeature("android.hardware.touchscreen") ? orientation == 1 ? 1 : 2 : 3;
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));

        series = new ArrayList();


        adapter = new SerieAdapter(getActivity(), series);
        // The activity keeps whichever adapter was created last, so this replaces a movie grid's
        // adapter.
        VodActivity.currentAdapter = adapter;
        recyclerView.setAdapter(adapter);

        new HttpTask("series", new HttpTask.ResponseListener()
        {
            public final void onResponse(int httpStatusCode, String response)
            {
                // A fragment left before the answer has no activity: the answer is dropped.
                if (getActivity() == null) return;
                try
                {
                    // The response is a flat array of rows, with no sections or headings.
                    JSONArray seriesJson = new JSONArray(response);

                    // Rows are positional: id, name, description, poster, landscape image.
                    // Relative image paths get the TMDB prefix. Any exception stops parsing, and
                    // rows added before it stay; the adapter is notified of them.
                    for (int i = 0; i < seriesJson.length(); i++)
                    {
                        JSONArray actual = seriesJson.getJSONArray(i);
                        String id = actual.getString(0);
                        String name = actual.getString(1);
                        String desc = actual.getString(2);
                        String img = actual.getString(3);
                        String img_landscape = actual.getString(4);

                        if (!img.startsWith("http")) {
                            img = "https://image.tmdb.org/t/p/" + img;
                        }
                        if (!img_landscape.startsWith("http")) {
                            img_landscape = "https://image.tmdb.org/t/p/" + img_landscape;
                        }

                        series.add(new Serie(id, name, desc, img, img_landscape, "10"));
                    }
                    adapter.notifyDataSetChanged();
                }
                catch (Exception ignored){
                    // Catches any Exception, not just JSON errors, so no failure while parsing
                    // escapes the listener.
                    adapter.notifyDataSetChanged();
                }


                    // Target 3 is cleared even after a failed parse. The series id is matched
                    // against the msg_3 extra, where "0" means no request.
                    if (AppSettings.pendingTarget == 3)
                    {
                        AppSettings.pendingTarget = 0;

                        Bundle extras = getActivity().getIntent().getExtras();
                        if (extras != null)
                        {
                            String action = extras.getString("msg_3", "0");
                            if (!action.equals("0"))
                            {
                                for (Serie serie : series) {
                                    if (serie.id.equals(action))
                                    {
                                        // Opens only the first series with a matching id.
                                        SerieActivity.start(getActivity(), serie);
                                        break;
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
        recyclerView.setFocusable(true);
        recyclerView.requestFocus();
        return view;
    }
}

/*
 * Hosts either the series or the movie list fragment, chosen by the intent's "type" extra. As the
 * user types into the toolbar search, it filters whichever adapter that fragment stored in the
 * static currentAdapter. Every text change and every submit calls filter with the current text.
 * The toolbar's up arrow acts as back.
 */
package com.ixnelor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnelor.adapter.MovieListAdapter;
import com.ixnelor.adapter.SerieAdapter;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Movies (type 1) or series (type 2), with a toolbar search over the shown adapter.
 */
public class VodActivity extends AppCompatActivity {

    // Set by MoviesFragment and SeriesFragment when they create their adapter
    public static RecyclerView.Adapter currentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra defaults to 1, so any type other than 2 shows movies.
        boolean series = getIntent().getIntExtra("type", 1) == 2;
        setTitle(series ? R.string.menu_series : R.string.menu_movies);

        // The chosen fragment goes into R.id.container. The fragment then sets currentAdapter,
        // which filter reads.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, series ? SeriesFragment.newInstance() : MoviesFragment.newInstance())
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vod, menu);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setQueryHint(getString(R.string.search));
        // Both callbacks return true to mark the event as handled. Because change filters as well,
        // the list follows every keystroke, and clearing the field sends an empty text to filter.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filter(newText);
                return true;
            }
        });
        return true;
    }

    /**
     * When currentAdapter is null or of another type, neither instanceof matches and the search
     * does nothing.
     */
    private void filter(String text) {
        if (currentAdapter instanceof MovieListAdapter) {
            ((MovieListAdapter) currentAdapter).filter(text);
        } else if (currentAdapter instanceof SerieAdapter) {
            ((SerieAdapter) currentAdapter).filter(text);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate, and it behaves exactly like the
        // back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

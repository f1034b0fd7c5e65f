/*
 * Shows one movie's details and starts playback choice for it. It gets a Movie from the "movie"
 * extra, which launch sets, then sends two independent background requests. The first reads TMDB
 * images and adds up to five backdrop thumbnails. The second reads the poster, overview and mirror
 * list and only then wires the floating button to MirrorsActivity. Until that second response
 * parses, the button has no click listener. A response that fails to parse is logged, and the
 * screen keeps what it already has.
 */
package com.ixnelor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;
import com.ixnelor.model.Enlace;
import com.ixnelor.model.Movie;
import com.ixnelor.util.AppSettings;
import com.ixnelor.util.HttpHelper;
import com.ixnelor.widget.JustifyTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MovieActivity extends AppCompatActivity {

	private Movie movie;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From KitKat on, the layout may draw under the system bars so that the backdrop reaches
		// the screen edge.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		setContentView(R.layout.activity_movie);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);

		// The toolbar title view is private, so it is reached by reflection; any failure leaves
		// the default font.
		Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/dash_pixel-7.ttf"); // font here
		try {
			Field f = mToolbar.getClass().getDeclaredField("mTitleTextView");
			f.setAccessible(true);
			TextView mTitleTextView = (TextView) f.get(mToolbar);

			mTitleTextView.setTypeface(mTypeface);
		} catch (Exception ignored) {
		}

		final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		// The button takes focus first so that key and remote navigation start on it.
		fab.requestFocus();

		if (getIntent().hasExtra("movie")) {
			movie = getIntent().getParcelableExtra("movie");
		}

		setTitle(movie.title);
		final ImageView backdrop = (ImageView) findViewById(R.id.backdrop);

		// Shows the image passed in with the movie until the info request supplies a poster.
		Picasso.get().load(movie.imageUrl).into(backdrop, null);

		final JustifyTextView overview = (JustifyTextView) findViewById(R.id.textView1);

		// get posters and backdrops
		new HttpHelper.HttpTask("https://api.themoviedb.org/3/movie/" + movie.id + "/images?api_key=" + AppSettings.tmdbApiKey, new HttpHelper.HttpTask.ResponseListener() {
			@Override
			public void onResponse(int httpCode, String response) {
				try {
					final JSONObject json = new JSONObject(response);
					JSONArray posters = json.getJSONArray("posters");

					// try to fill with spanish posters
					List<String> posterPaths = new ArrayList<>();
					// Spanish posters ("es" in iso_639_1) are collected first, in response order.
					for (int i = 0; i < posters.length(); i++) {
						JSONObject poster = posters.getJSONObject(i);
						if (poster.getString("iso_639_1").equals("es"))
							posterPaths.add(poster.getString("file_path"));
					}

					// fill with non-spanish posters (but only if spanish images were less than 3)
					if (posterPaths.size() < 3 && posters.length() > 1) {
						for (int i = 0; i < posters.length(); i++) {
							JSONObject poster = posters.getJSONObject(i);
							if (!poster.getString("iso_639_1").equals("es")) {
								posterPaths.add(poster.getString("file_path"));
								if (posterPaths.size() == 3)
									break;
							}
						}
					}

					// inflate views and load them
					LayoutInflater inflater = LayoutInflater.from(MovieActivity.this);
					LinearLayout mainBackdrops = (LinearLayout) findViewById(R.id.backdrops);

					// backdrops
					List<String> backdropPaths = new ArrayList<>();
					JSONArray backdrops = json.getJSONArray("backdrops");
					// Starts at index 1, so the first backdrop is skipped, and stops after index
					// 5. With 10 backdrops, indices 1 to 5 give five thumbnails; with 1 backdrop,
					// none are shown.
					for (int i = 1; i < backdrops.length(); i++) {

						if (i > 5)
							break;

						String backdrop = backdrops.getJSONObject(i).getString("file_path");
						backdropPaths.add(backdrop);

						// The backdrop layout's first child must be the ImageView; each copy is
						// added to the row, then loaded at w300 width.
						RelativeLayout backdropLayout = (RelativeLayout) inflater.inflate(R.layout.backdrop, null);
						ImageView img = (ImageView) backdropLayout.getChildAt(0);
						mainBackdrops.addView(backdropLayout);
						String url = "https://image.tmdb.org/t/p/w300" + backdrops.getJSONObject(i).getString("file_path");
						Picasso.get().load(url).into(img, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).execute();

		// get movie info
		new HttpHelper.HttpTask("movie/" + movie.id, new HttpHelper.HttpTask.ResponseListener() {
			@Override
			public void onResponse(int httpCode, String response) {
				try {

					final JSONObject json = new JSONObject(response);
					final JSONArray info = json.getJSONArray("info");
					final JSONArray urls = json.getJSONArray("urls");

					// info holds the poster URL at index 0 and the overview text at index 1.
					final String posterUrl = info.getString(0);
					final String overviewText = info.getString(1);

					// Stored on the movie so that MirrorsActivity receives the overview too.
					movie.overview = overviewText;

					// An empty poster URL keeps the image already loaded from movie.imageUrl.
					if (!posterUrl.isEmpty()) {
						Picasso.get().load(posterUrl).into(backdrop, null);
					}

					overview.setText(overviewText);

					final ArrayList<Enlace> mirrors = new ArrayList<>();
					for (int i = 0; i < urls.length(); i++) {

						JSONArray mirror = urls.getJSONArray(i);
						// Each mirror is a three-string array, passed to Enlace in array order.
						mirrors.add(new Enlace(mirror.getString(0), mirror.getString(1), mirror.getString(2)));

					}

					// The listener is set only after a successful parse; a parse error leaves the
					// button with no click action.
					fab.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							Intent mirrorsIntent = new Intent(MovieActivity.this, MirrorsActivity.class);
							// The list and the movie are sent as parcelable extras, read back by
							// MirrorsActivity.
							mirrorsIntent.putExtra("mirrors", mirrors);
							mirrorsIntent.putExtra("movie", movie);

							MovieActivity.this.startActivity(mirrorsIntent);
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).execute();

		com.google.android.gms.analytics.Tracker mTracker = ((AnalyticsApplication) this.getApplication()).getTracker();

		// A screen view is sent once here with the plain title; onResume only renames the screen
		// and sends no hit.
		mTracker.setScreenName(movie.title);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onResume() {
		super.onResume();
		((AnalyticsApplication) this.getApplication()).getTracker().setScreenName("Pelicula - " + movie.title);
	}

	/**
	 * The movie travels as a parcelable "movie" extra, which onCreate reads.
	 */
	public static void launch(Context packageContext, Movie m) {
		Intent intent = new Intent(packageContext, MovieActivity.class);
		intent.putExtra("movie", m);
		packageContext.startActivity(intent);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Lets Calligraphy apply the app's default font to this activity's views.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}

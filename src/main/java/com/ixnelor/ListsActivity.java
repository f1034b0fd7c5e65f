/*
 * Shows the saved M3U playlists from the local "listas" table in a RecyclerView and lets the user
 * add new ones. showNewListDialog collects a URL and name, then restarts this activity with them
 * as "url" and "title" extras. onCreate then either returns to MainActivity, when the URL is
 * already in the "urls" preference set, or downloads it in the background. A download that parses
 * and is not yet stored becomes a new row and a new list entry. The adapter holds the same lists
 * object the activity mutates, so each change is followed by notifyDataSetChanged.
 */
package com.ixnelor;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.ixnelor.adapter.PlaylistAdapter;
import com.ixnelor.database.DatabaseHelper;
import com.ixnelor.model.ListM3U;
import com.ixnelor.util.AppSettings;
import com.ixnelor.util.HttpHelper;
import com.ixnelor.util.M3uParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ListsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lists);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);

		// The toolbar's title TextView is not public, so it is read by reflection; if the field is
		// missing or inaccessible, the exception is swallowed and the title keeps its default
		// font.
		Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/dash_pixel-7.ttf");
		try {
			Field f = mToolbar.getClass().getDeclaredField("mTitleTextView");
			f.setAccessible(true);
			TextView mTitleTextView = (TextView) f.get(mToolbar);

			mTitleTextView.setTypeface(mTypeface);
		} catch (Exception ignored) {
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/Aaargh.ttf")
				.setFontAttrId(R.attr.fontPath)
				.build()
		);

		RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
		rv.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		rv.setLayoutManager(llm);

		DatabaseHelper db = DatabaseHelper.getInstance(this);

		// obtenemos las listas de la base de datos
		lists = new ArrayList<>();
		// Columns are read by position below: 0 id, 1 name, 2 url, 3 primary flag.
		Cursor cur = db.database.rawQuery("SELECT lista_id, lista_nombre, lista_url, lista_primaria FROM listas ", null);

		if (cur.moveToFirst()) {
			do {
				// Only a stored lista_primaria of exactly "1" marks the list as the default; any
				// other value, such as "0", gives false.
				lists.add(new ListM3U(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3).equals("1")));
			} while (cur.moveToNext());
		}
		cur.close();

		// The adapter keeps this same lists instance, so later adds to lists, including the one in
		// the HTTP callback, appear after notifyDataSetChanged.
		final PlaylistAdapter adapter = new PlaylistAdapter(lists, this);
		rv.setAdapter(adapter);

		// revisa si se mando una url
		if (getIntent().hasExtra("url")) {

			// Reached when showNewListDialog relaunched this activity with a user-entered URL and
			// name.
			String url = getIntent().getStringExtra("url").trim();

			//noinspection ConstantConditions
			if(!url.startsWith("http")){
				url = "http://"+url;
			}

			String nombre = getIntent().getStringExtra("title");

			//noinspection ConstantConditions
			if(nombre.isEmpty()){
				// With no name typed, the URL itself becomes the list name.
				nombre = url;
			}

			if (AppSettings.preferences.contains("urls")) {
				for (String urlTv : AppSettings.preferences.getStringSet("urls", new HashSet<String>())) {

					if (!url.equals(urlTv) && !url.toLowerCase().replace("http://", "").equals(urlTv)) {
						continue;
					}

					// la url de la lista del mensaje existe en prefs

					AppSettings.preferences.edit().putBoolean("ready", true).apply();

					// A known URL marks the app ready and returns to an existing MainActivity,
					// clearing activities above it; the return skips the download and the rest of
					// setup.
					Intent intent = new Intent(this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					return;
				}
			}

			// Final copies so the anonymous listener below can capture them.
			String finalUrl = url;
			String finalNombre = nombre;

			new HttpHelper.HttpTask(url, new HttpHelper.HttpTask.ResponseListener() {
				@Override
				public void onResponse(int httpCode, final String response) {
					if (httpCode == 200) {
						final M3uParser m3u = new M3uParser(response);
						// The parsed streams are used here only for their count in the saved
						// message.
						List streams = m3u.parse();

						long lid;
						String str_lid = null;
						DatabaseHelper db1 = DatabaseHelper.getInstance(ListsActivity.this);
						// A new row is inserted only when no list already has this URL, so
						// resubmitting the same URL takes the "ya existe" branch.
						String id = db1.findListIdByUrl(finalUrl);
						if (id == null) {
							ContentValues newValues = new ContentValues();
							newValues.put("lista_nombre", finalNombre);
							newValues.put("lista_url", finalUrl);
							newValues.put("lista_primaria", 0);
							lid = db1.database.insert("listas", null, newValues);
							str_lid = String.valueOf(lid);
						}

						// str_lid stays null only when the URL already had a row; a new row also
						// becomes a non-default entry in the visible list.
						if (str_lid != null) {
							Toast.makeText(ListsActivity.this, "La lista " + finalNombre + " se guardo (" + streams.size() + " streams)", Toast.LENGTH_LONG).show();
							lists.add(new ListM3U(str_lid, finalNombre, finalUrl, false));

						} else {
							Toast.makeText(ListsActivity.this, "La lista " + finalNombre + " ya existe", Toast.LENGTH_LONG).show();
						}
						adapter.notifyDataSetChanged();
					} else {

						Toast.makeText(ListsActivity.this, "La lista " + finalNombre + " no se pudo cargar (Error HTTP: " + httpCode + ")", Toast.LENGTH_LONG).show();
					}
				}
			}).execute();
		}

		// obtenemos si hay una lista predeterminada
		boolean pred = false;
		// This scan runs right away, before the HTTP response can arrive, so it sees only the
		// lists loaded from the database.
		for (ListM3U lista : lists) {
			if (lista.isDefault) {
				pred = true;
				break;
			}
		}

		// agrega la lista de la tv, predeterminada solo si no hay otra lista predeterminada
		if (AppSettings.preferences.getBoolean("ready", false))
			lists.add(0, new ListM3U("0", "TV Ultimate", AppSettings.preferences.getString("u", " / "), !pred));

		adapter.notifyDataSetChanged();
		rv.setFocusable(true);
		rv.requestFocus();

		// The warning shows when lists exist but none has a primary URL and the app is not yet
		// ready.
		if (db.countLists() > 0 && db.getPrimaryListUrl().equals("") && !AppSettings.preferences.getBoolean("ready", false)) {
			Toast.makeText(this, "Necesitas elegir una lista por defecto", Toast.LENGTH_LONG).show();
		}

		if (getIntent().getBooleanExtra("noPredeterminada", false)) {
			Toast.makeText(this, "Necesitas elegir una lista por defecto", Toast.LENGTH_LONG).show();
		}

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showNewListDialog(ListsActivity.this, "");
			}
		});

		com.google.android.gms.analytics.Tracker mTracker = ((AnalyticsApplication) this.getApplication()).getTracker();
		mTracker.setScreenName("Listas");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private ArrayList<ListM3U> lists;

	/**
	 * Static so that other contexts can open the dialog; a non-empty url pre-fills the URL field.
	 */
	public static void showNewListDialog(final Context c, String url) {
		LayoutInflater li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams") final View dialogView = li.inflate(R.layout.list_new, null);

		// Load Url
		if (!url.isEmpty()) {
			((EditText) dialogView.findViewById(R.id.editText1)).setText(url);
		}

		// The positive button gets a null listener here; the real one is set in onShow so that a
		// click can leave the dialog open.
		final AlertDialog d = new AlertDialog.Builder(c, R.style.AppDialog)
				.setPositiveButton(c.getString(R.string.new_list_dialog_button), null)
				.setView(dialogView).setTitle(c.getString(R.string.new_list_dialog_title))
				.create();
		d.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						String url = ((EditText) dialogView.findViewById(R.id.editText1)).getText().toString().trim();
						String nombre = ((EditText) dialogView.findViewById(R.id.editText2)).getText().toString().trim();

						// An empty URL shows the hint view and keeps the dialog open.
						if (url.equals("")) {
							dialogView.findViewById(R.id.textView1).setVisibility(View.VISIBLE);

						} else {
							// The new list is handled by a fresh ListsActivity through its "url"
							// and "title" extras; it is excluded from recents.
							Intent intent = new Intent(c, ListsActivity.class);
							intent.putExtra("url", url);
							intent.putExtra("title", nombre);
							intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							c.startActivity(intent);
							d.dismiss();
						}
					}
				});
			}
		});


		d.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Wrapping the base context lets Calligraphy apply the font set in AnalyticsApplication to
	 * inflated views.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}

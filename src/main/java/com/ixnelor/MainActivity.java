/*
 * Main screen of a streaming app that loads an M3U channel list and shows it as tabs or as one
 * list of streams. onCreate first asks the init endpoint for an update notice, the token and API
 * key, a privacy notice and queued server messages. It then picks a list (the intent's "list"
 * extra, the stored primary list, or the default "tv" list once the app is ready) and may refresh
 * the program-guide table before loading. Loading parses the M3U reply, attaches each stream's
 * current program and favorite flag, and builds fragments. It also publishes the streams through
 * the static PlayerActivity.streams. The drawer, the search box (which filters the static
 * adapter), notification extras and a cast session listener, active from onResume to onPause,
 * complete the screen.
 */
package com.ixnelor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.internal.Preconditions;
import com.ixnelor.adapter.FragmentTabAdapter;
import com.ixnelor.adapter.StreamAdapter;
import com.ixnelor.database.DatabaseHelper;
import com.ixnelor.model.ListM3U;
import com.ixnelor.model.Stream;
import com.ixnelor.util.AppSettings;
import com.ixnelor.util.HttpHelper;
import com.ixnelor.util.M3uParser;
import com.ixnelor.util.UpdateService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request target for the default list, used only when no list URL is known and the app is
     * ready.
     */
    private final String LIST = "tv";
    /**
     * Shared stream adapter that the search handlers cast to StreamAdapter and filter; this class
     * only reads it.
     */
    public static RecyclerView.Adapter adapter;

    /**
     * Static so CastSessionListener and the lifecycle methods reach it; it stays null if the cast
     * context lookup in onCreate throws.
     */
    public static SessionManager sessionManager;
    private CastSession castSession;
    private final SessionManagerListener sessionListener =
            new CastSessionListener();

    private ViewPager viewPager;
    private TabLayout tabs;
    ProgressBar progressBar;
    FragmentTabAdapter pagerAdapter;
    /**
     * Copied from the "ready" preference; it gates the default list load, search submit, the
     * hidden drawer items and navigation from notifications.
     */
    private boolean ready = false;
    /**
     * Set only by the default-list path, when a favorites tab precedes the full list; loadStreams
     * leaves it false.
     */
    boolean hasFavoritesTab = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences must exist before the handlers below read AppSettings.preferences.
        if (!AppSettings.initialized) {
            AppSettings.init(getApplicationContext());
        }

        // The whole handler runs inside one try, so a reply without "vc", "token" or "imdb" throws
        // at that key and skips every later step, including the privacy and message dialogs.
        new HttpHelper.HttpTask("https://app.streamapp.example/app/init/?6", new HttpHelper.HttpTask.ResponseListener() {
            @Override
            public void onResponse(int status, String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    // The forced-update dialog appears only when the server's vc value is greater
                    // than 6; an empty targetUpdate downloads through UpdateService, otherwise the
                    // given URI is opened.
                    if (obj.getInt("vc") > 6) {
                        final String targetUpdate = obj.optString("targetUpdate", "");

                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AppDialog);
                        builder.setCancelable(false);

                        builder.setMessage("Necesita actualizar la aplicación para seguir usándola")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (targetUpdate.isEmpty()) {
                                            downloadUpdate();
                                        } else {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUpdate)));
                                        }
                                    }
                                })
                                .setNegativeButton("Después", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();

                        alert.show();
                    }

                    AppSettings.token = obj.getString("token");
                    AppSettings.tmdbApiKey = obj.getString("imdb");

                    // The notice appears only while the server flags a privacy change and the user
                    // has not yet opened the policy; showPrivacyPolicy records privacy_ok, so it
                    // shows once.
                    if (obj.optBoolean("privacy", false)) {
                        if (!AppSettings.preferences.getBoolean("privacy_ok", false)) {
                            AlertDialog dialog = new AlertDialog.Builder(MainActivity.this, R.style.AppDialog)
                                    .setTitle("Política de Privacidad")
                                    .setMessage("Nuesta política de privacidad fue actualizada. Esta siempre está disponible en el menu \"Privacidad\" y en nuestro sitio web.")
                                    .setPositiveButton("Revisar", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showPrivacyPolicy();
                                        }
                                    }).create();
                            dialog.show();
                        }
                    }

                    JSONArray msg = obj.optJSONArray("msg");
                    if (msg != null) {
                        for (int i = 0; i < msg.length(); i++) {
                            final JSONObject jsonObject = msg.getJSONObject(i);

                            // Messages are shown only for ids above the stored msg_id, which is
                            // raised before the range check, so each id is considered once. With
                            // stored 1 and ids 3 then 2, id 3 is stored and id 2 is skipped.
                            if (AppSettings.preferences.getInt("msg_id", 0) < jsonObject.getInt("id")) {
                                AppSettings.preferences.edit().putInt("msg_id", jsonObject.getInt("id")).apply();

                                // A message applies when 6.0 lies inside [min, max]; a missing
                                // bound defaults to 6.0 and passes. For example min 5 and max 7
                                // shows it, while min 7 skips it.
                                if (jsonObject.optDouble("min", 6.0) <= 6.0) {
                                    if (jsonObject.optDouble("max", 6.0) >= 6.0) {
                                        final AlertDialog dialog =  new AlertDialog.Builder(MainActivity.this, R.style.AppDialog)
                                                .setTitle(jsonObject.getString("titulo"))
                                                .setMessage(jsonObject.getString("msg"))
                                                .create();

                                        // Without a "btn" value the dialog has no buttons and is
                                        // closed only by back or by touching outside it.
                                        if (!jsonObject.optString("btn", "").isEmpty()) {
                                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, jsonObject.getString("btn"), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The button opens "url" only when it is non-empty;
                                                    // the dialog is dismissed either way.
                                                    if (!jsonObject.optString("url").isEmpty()) {
                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                        final Uri data = Uri.parse(jsonObject.optString("url"));
                                                        i.setData(data);
                                                        MainActivity.this.startActivity(i);
                                                    }
                                                    dialog.dismiss();
                                                }
                                            });
                                        }

                                        dialog.show();
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();

        setContentView(R.layout.activity_main);

	    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	    setSupportActionBar(toolbar);

        final Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/dash_pixel-7.ttf");
        try {
            // The toolbar's private title view is read by reflection to set the pixel font; any
            // failure, such as a missing field or a title view not yet created, is swallowed and
            // leaves the default font.
            Field titleField = toolbar.getClass().getDeclaredField("mTitleTextView");
            titleField.setAccessible(true);
            TextView barTitleView = (TextView) titleField.get(toolbar);
            barTitleView.setTypeface(typeface);
        } catch (Exception e) {
        }

        ready = AppSettings.preferences.getBoolean("ready", false);

		final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
        // Moving focus into the drawer lets key and remote navigation reach its items as soon as
        // it opens.
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                navigationView.requestFocus();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabs = (TabLayout) findViewById(R.id.tabs);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The pager starts empty; fragments are added later from the network callbacks.
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        String listUrl = "";
        if (getIntent() != null && getIntent().getExtras() != null) {
            // An explicit list from the intent takes precedence over the stored primary list.
            listUrl = getIntent().getExtras().getString("list", "");
        }

        final DatabaseHelper db = DatabaseHelper.getInstance(this);
        // Chosen when either the database has a primary list or the intent names one; otherwise
        // the default list is used, and only when ready.
        if (!db.getPrimaryListUrl().equals("") || !listUrl.isEmpty()) {
            if (listUrl.isEmpty()) listUrl = DatabaseHelper.getInstance(MainActivity.this).getPrimaryListUrl();
            final String listId = db.findListIdByUrl(listUrl);
            final String finalListUrl = listUrl;
            final long epgTime = AppSettings.preferences.getLong("epg_time", 0);
            // Tabs stay hidden unless loadStreams finds favorites and adds a second page.
            tabs.setVisibility(View.GONE);

            // The EPG data is refreshed at most every five minutes
            if (System.currentTimeMillis() - epgTime > 5 * 60000) {
                // loadStreams is called inside the callback so the streams table is rewritten
                // before program names are looked up; it also runs after a parse error, since it
                // follows the catch.
                new HttpHelper.HttpTask("lista_epg", new HttpHelper.HttpTask.ResponseListener() {
                    @Override
                    public void onResponse(int status, String response) {
                        try {
                            JSONObject obj = new JSONObject(response);

                            SQLiteDatabase database = db.database;

                            String[] objKeys;
                            JSONArray objValues;

                            // epg_time is stored only when the reply holds "canales", so a reply
                            // without it retries on the next launch.
                            if (obj.optJSONArray("canales") != null) {
                                objValues = obj.optJSONArray("canales");
                                // The new names replace the stored ones, so each channel gets its current program
                                database.delete("streams", null, null);
                                for (int i = 0; i < objValues.length(); i++) {
                                    // Each entry holds up to three parts separated by the literal
                                    // "{next}", and missing parts become "". For example "Canal
                                    // 1{next}Canal Uno{next}Noticias" inserts "Canal 1", "canal
                                    // uno" and "Noticias".
                                    objKeys = objValues.optString(i).split("\\{next\\}");

                                    db.insertStream(
                                            objKeys[0],
                                            objKeys.length > 1 ? objKeys[1].toLowerCase() : "",
                                            objKeys.length > 2 ? objKeys[2] : "");
                                }

                                AppSettings.preferences.edit().putLong("epg_time", System.currentTimeMillis()).apply();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        MainActivity.this.loadStreams(finalListUrl, listId);
                    }
                }).execute();
            } else {
                MainActivity.this.loadStreams(finalListUrl, listId);
            }
        } else if (ready) {
            Map<String, String> headers = new HashMap<String, String>();
            // Sent with the default list request as the "v" header.
            headers.put("v", "6_1.0.5");
            
            HttpHelper.HttpTask task = new HttpHelper.HttpTask(LIST, new HttpHelper.HttpTask.ResponseListener() {
                @Override
                public void onResponse(int status, String response) {
                    final DatabaseHelper db = DatabaseHelper.getInstance(MainActivity.this);
                    // Favorites of the default list are stored under list id "0".
                    final List<String> fav = db.getFavoriteStreamIds("0");
                    final List<Stream> streams = new M3uParser(response).parse();

                    for (Stream s : streams) {
                        String streamNameLowerCase = s.title.toLowerCase();
                        s.program = "";

                        // Titles starting with "[" get no program lookup and keep an empty
                        // program.
                        if (!streamNameLowerCase.startsWith("[")) {
                            // The lowercased title is matched against both name columns, and the
                            // first matching row supplies the program.
                            Cursor c = db.database.rawQuery("SELECT stream_programa FROM streams WHERE stream_nombre=? OR stream_nombre_2=?",
                                    new String[]{streamNameLowerCase, streamNameLowerCase});
                            if (c.moveToFirst()) {
                                s.program = c.getString(0);
                            }
                            c.close();
                        }

                        // Favorite status is matched by exact stream title, not by any id.
                        s.favorite = fav.contains(s.title);
                    }

                    if (fav.size() > 0) {
                        hasFavoritesTab = true;

                        // Favorites first, then all streams, so the full list is page 1 when
                        // favorites exist; the search handlers rely on that order.
                        pagerAdapter.addFragment(StreamsFragment.newInstance("Favoritos", "").withAllowedValues(fav).filterStreams(streams), "Favoritos");
                        pagerAdapter.addFragment(StreamsFragment.newInstance("Todos", "").filterStreams(streams), "Todos");

                        pagerAdapter.notifyDataSetChanged();
                        tabs.setVisibility(View.VISIBLE);
                    } else {
                        // Without favorites no pages are added; one fragment goes straight into
                        // the container and the tabs stay hidden.
                        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
                        tx.add(R.id.container, StreamsFragment.newInstance("General ", "").filterStreams(streams)).commit();
                    }

                    // The player reads this static list, so it must be set before a stream can be
                    // opened from these fragments.
                    PlayerActivity.streams = streams;

                    // The progress bar is hidden only here and in loadStreams, so a request that
                    // never answers leaves it visible.
                    progressBar.setVisibility(View.GONE);
                }
            });
            task.headers = headers;
            task.execute();

            final Tracker t = ((AnalyticsApplication) getApplication()).getTracker();
            t.setScreenName("TV - Todos");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
        // Runs before any page exists; pages added later appear after notifyDataSetChanged.
        tabs.setupWithViewPager(viewPager);

        final ArrayList<View> outViews = new ArrayList<>(4);
        final Menu menu = navigationView.getMenu();
        // The listener runs on layout passes, when the drawer's item views exist. It resolves the
        // ids "menu1" to "menu7" by name (a=0 gives "menu1") and applies the pixel font to every
        // view whose text equals an item title. Each of those ids must exist, or findItem returns
        // null and the title lookup throws.
        navigationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                String menuString;
                MenuItem menuItem;
                for (int a = 0; a < 7; a++) {
                    menuString = "menu" + (a + 1);
                    menuItem = menu.findItem(getResources().getIdentifier(menuString, "id", getPackageName()));
                    navigationView.findViewsWithText(outViews, menuItem.getTitle(), View.FIND_VIEWS_WITH_TEXT);
                }

                for (View v : outViews) {
                    ((TextView) v).setTypeface(typeface, Typeface.NORMAL);
                }
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("StreamApp");
        } 

        MobileAds.initialize(this, getString(R.string.ad));

        // Ocultar menus no registrados
        if (!ready) {
            navigationView.getMenu();
            Menu nav_Menu = navigationView.getMenu();
            // Video sections need the ready state, and the first item is hidden along with them.
            nav_Menu.findItem(R.id.menu1).setVisible(false);
            nav_Menu.findItem(R.id.menu2).setVisible(false);
            nav_Menu.findItem(R.id.menu3).setVisible(false);
        }

        // Ejecutar acciones por notificaciones recibidas
        boolean notificationReceived = true;
        // getIntent() was already used above, so only the extras can be null here.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // msg_1 only records pendingTarget; msg_2 and msg_3 also open VodActivity with type 1
            // or 2 when ready, forwarding the message value.
            if (extras.containsKey("msg_1")) {
                AppSettings.pendingTarget = 1;
            } else if (extras.containsKey("msg_2")) {
                AppSettings.pendingTarget = 2;

                if (ready) {
                    Intent intent = new Intent(MainActivity.this, VodActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("msg_2", extras.getString("msg_2"));
                    startActivity(intent);
                }
            } else if (extras.containsKey("msg_3")) {
                AppSettings.pendingTarget = 3;

                if (ready) {
                    Intent intent = new Intent(MainActivity.this, VodActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("msg_3", extras.getString("msg_3"));
                    startActivity(intent);
                }
            } else if (extras.containsKey("msg_4")) {
                // Missing extras fall back to the title "Atención" and an empty message.
                String title = extras.containsKey("title") ? extras.getString("title") : "Atención";
                String message = extras.containsKey("msg") ? extras.getString("msg") : "";
                AlertDialog dialog =  new AlertDialog.Builder(this, R.style.AppDialog)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setTitle(title)
                        .setMessage(message)
                        .create();

                // Setting BUTTON_POSITIVE replaces the default Ok button; "btn2" uses the same
                // slot, so when both extras exist the "btn2" label and handler are the ones kept.
                if (extras.containsKey("btn")) {
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, extras.getString("btn"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (extras.containsKey("url")) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                final Uri data = Uri.parse(extras.getString("url"));
                                i.setData(data);
                                MainActivity.this.startActivity(i);
                            }
                            dialog.dismiss();
                        }
                    });
                }

                if (extras.containsKey("btn2")) {
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, extras.getString("btn2"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (extras.containsKey("url")) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                final Uri data = Uri.parse(extras.getString("url"));
                                i.setData(data);
                                MainActivity.this.startActivity(i);
                            }
                            dialog.dismiss();
                        }
                    });
                }

                dialog.show();
            } else {
                // Any other extras, such as a bare "list" extra, count as no notification, and no
                // analytics event is sent.
                notificationReceived = false;
            }

            if (notificationReceived) {
                // For msg_4 the action carries whatever pendingTarget already held, since that
                // branch does not set it.
                Tracker t = ((AnalyticsApplication) getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Notificaciones")
                        .setAction("Recibida " + AppSettings.pendingTarget)
                        .build());
            }
        }

        try {
            // Failures are swallowed, so sessionManager keeps its earlier value, which is null on
            // first launch; onResume and onPause catch the resulting errors.
            sessionManager = com.google.android.gms.cast.framework.CastContext.getSharedInstance(this).getSessionManager();
        } catch (Exception e) {
        }
    }

    /**
     * privacy_ok is saved before the fetch, so the update notice in onCreate stops appearing even
     * if the policy text never loads.
     */
    final void showPrivacyPolicy() {
        AppSettings.preferences.edit().putBoolean("privacy_ok", true).apply();

        final Toast toast = Toast.makeText(this, "Espere...", Toast.LENGTH_LONG);
        toast.show();

        new HttpHelper.HttpTask("http://streamapp.example/privacy.php?app", new HttpHelper.HttpTask.ResponseListener() {
            @Override
            public void onResponse(int status, String response) {
                // The toast is cancelled when the reply arrives, and the reply is rendered as HTML
                // in the dialog.
                toast.cancel();
                AlertDialog dialog = new AlertDialog.Builder(MainActivity.this, R.style.AppDialog)
                        .setPositiveButton("Entiendo", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setTitle(getString(R.string.privacy_police))
                        .setMessage(Html.fromHtml(response))
                        .create();
                dialog.show();
            }
        }).execute();
    }

    private void downloadUpdate() {
        // The dialog is indeterminate and cancelable, so backing out only hides it; the service
        // started below keeps running.
        ProgressDialog dialog = new ProgressDialog(this, R.style.AppDialog);
        dialog.setIndeterminate(true);
        dialog.setTitle("Espere...");
        dialog.setMessage("Descargando actualización");
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();

        Intent intent = new Intent(this, UpdateService.class);
        // UpdateService receives the package URL through the "url" extra.
        intent.putExtra("url", "https://app.streamapp.example/update.apk");
        startService(intent);
    }

    /**
     * Fetches listUrl, parses it as M3U and fills each stream's program and favorite flag like the
     * default path, but favorites come from listId. It then adds a favorites tab and a list tab,
     * or a single fragment when there are no favorites, and publishes the streams to the player.
     */
    public final void loadStreams(String listUrl, final String listId) {
        new HttpHelper.HttpTask(listUrl, new HttpHelper.HttpTask.ResponseListener() {
                    @Override
                    public void onResponse(int status, String response) {
                        final DatabaseHelper db = DatabaseHelper.getInstance(MainActivity.this);
                        final List<String> fav = db.getFavoriteStreamIds(listId);
                        final List<Stream> streams = new M3uParser(response).parse();

                        for (Stream s : streams) {
                            // Lowercased to match the name columns written by the program-guide
                            // refresh in onCreate.
                            final String name = s.title.toLowerCase();
                            String program = "";

                            if (!name.startsWith("[")) {
                                Cursor c = db.database.rawQuery("SELECT stream_programa FROM streams WHERE stream_nombre=? OR stream_nombre_2=?", new String[] {name, name});
                                if (c.moveToFirst()) {
                                    program = c.getString(0);
                                }
                                c.close();
                            }

                            s.program = program;
                            s.favorite = fav.contains(s.title);
                        }

                        if (fav.size() > 0) {
                            // The list's row supplies the tab title for the full list.
                            ListM3U list = null;
                            Cursor listCursor = db.database.rawQuery("SELECT lista_id, lista_nombre, lista_url FROM listas WHERE lista_id=? ",
                                    new String[] {listId});
                            if (listCursor.moveToFirst()) {
                                list = new ListM3U(listCursor.getString(0), listCursor.getString(1), listCursor.getString(2), false);
                            }
                            listCursor.close();
                            // A list saved without its own name shows "Lista" instead of its URL.
                            if (list.name.equals(list.url)) list.name = "Lista";

                            StreamsFragment favoritesFragment = StreamsFragment.newInstance("Favoritos", "");
                            // Each fragment gets listId as filterKey, scoping it to this list.
                            favoritesFragment.filterKey = listId;
                            pagerAdapter.addFragment(
                                    favoritesFragment.withAllowedValues(fav).filterStreams(streams),
                                    "Favoritos");
                            StreamsFragment listFragment = StreamsFragment.newInstance(list.name, "");
                            listFragment.filterKey = listId;
                            pagerAdapter.addFragment(
                                    listFragment.filterStreams(streams),
                                    list.name);

                            pagerAdapter.notifyDataSetChanged();
                            tabs.setVisibility(View.VISIBLE);
                        } else {
                            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
                            StreamsFragment fragment = StreamsFragment.newInstance("General ", "").filterStreams(streams);
                            fragment.filterKey = listId;
                            tx.add(R.id.container, fragment).commit();
                        }

                        PlayerActivity.streams = streams;

                        progressBar.setVisibility(View.GONE);
                    }
                }).execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the drawer and consumes the event; other keys keep their default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and leaves the activity only when the drawer is
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);

        try {
            // Cast button setup failures are logged, and the rest of the menu still loads.
            com.google.android.gms.cast.framework.CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setQueryHint("Buscar");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Queries are ignored until the app is ready, but true still marks the submit
                // handled.
                if (!ready) return true;

                if (AppSettings.viewType != AppSettings.ViewType.LIST) {
                    if (AppSettings.viewType != AppSettings.ViewType.GRID) {
                    }
                }

                ((StreamAdapter) adapter).filter(query);

                // From any page but the first, search jumps to the full-list page: index 1 when a
                // favorites tab precedes it, else index 0.
                if (viewPager.getCurrentItem() != 0) {
                    if (hasFavoritesTab) {
                        viewPager.setCurrentItem(1);
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                    searchView.requestFocusFromTouch();
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text removes the filter for each of the three view types and
                // collapses the search field.
                if (newText.equals("")) {
                    if (AppSettings.viewType == AppSettings.ViewType.LIST) {
                        if (adapter != null) {
                            ((StreamAdapter) adapter).clearFilter();
                        }
                    } else if (AppSettings.viewType == AppSettings.ViewType.GRID) {
                        ((StreamAdapter) adapter).clearFilter();
                    } else if (AppSettings.viewType == AppSettings.ViewType.CARDS) {
                        ((StreamAdapter) adapter).clearFilter();
                    }
                    searchView.setIconified(true);
                } else {
                    if (AppSettings.viewType == AppSettings.ViewType.LIST) {
                        if (adapter != null) {
                            ((StreamAdapter) adapter).filter(newText);
                        }
                    } else if (AppSettings.viewType == AppSettings.ViewType.GRID) {
                        ((StreamAdapter) adapter).filter(newText);
                    } else if (AppSettings.viewType == AppSettings.ViewType.CARDS) {
                        ((StreamAdapter) adapter).filter(newText);
                    }
                }

                if (viewPager.getCurrentItem() != 0) {
                    if (hasFavoritesTab) {
                        viewPager.setCurrentItem(1);
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                    searchView.requestFocusFromTouch();
                }

                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets the search view run its default close behavior.
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        try {
            // Registered here and removed in onPause, so session callbacks arrive only while the
            // activity is in the foreground.
            castSession = sessionManager.getCurrentCastSession();
            Preconditions.checkMainThread("Must be called from the main thread.");
            // Session.class subscribes to every session type, not only cast sessions.
            sessionManager.addSessionManagerListener(sessionListener, Session.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            Preconditions.checkMainThread("Must be called from the main thread.");
            sessionManager.removeSessionManagerListener(sessionListener, Session.class);
            // The cached session is dropped while paused; the next onResume reads it again from
            // sessionManager.
            castSession = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
        // The instance state is not saved; the content is rebuilt in onCreate
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Menu2 and menu3 open VodActivity with type 1 and 2, menu4 the lists screen, and menu5
        // settings. Menu1 and any other id only close the drawer.
        if (id == R.id.menu2) {

			Intent intent = new Intent(MainActivity.this, VodActivity.class);
            intent.putExtra("type", 1);
			startActivity(intent);
        } else if (id == R.id.menu3) {
            Intent intent = new Intent(MainActivity.this, VodActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
        } else if (id == R.id.menu4) {
            Intent intent = new Intent(MainActivity.this, ListsActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu5) {
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu6) {
            try {
                // getPackageInfo throws when the social app is not installed, and the catch then
                // opens the web page instead of the app's own scheme.
                getPackageManager().getPackageInfo("com.facebook.katana", 0);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000")));
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage")));
            }

            Tracker t = ((AnalyticsApplication) getApplication()).getTracker();
            t.send(new HitBuilders.EventBuilder().setCategory("Botones").setAction("Facebook").build());
        } else if (id == R.id.menu7) {
            showPrivacyPolicy();
        }

        // The drawer is closed after every selection, including ones that start another activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Rebuilds the options menu on session changes so the cast button shows the current state, and
     * refreshes the cached session when one starts or resumes.
     */
    private final class CastSessionListener implements SessionManagerListener {

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            invalidateOptionsMenu();
            castSession = MainActivity.sessionManager.getCurrentCastSession();
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            invalidateOptionsMenu();
            castSession = MainActivity.sessionManager.getCurrentCastSession();
        }

        @Override
        public void onSessionEnded(Session session, int error) {
            // The cached session is not cleared here; it is reset only by onPause.
            invalidateOptionsMenu();
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the font library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

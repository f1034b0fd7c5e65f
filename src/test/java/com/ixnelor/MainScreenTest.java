/*
 * Starts MainActivity and ListsActivity through AppRunner against served answers, then checks what
 * the main screen requests, shows and stores. It covers the init and guide calls, the default
 * list's channel grid, search, favourites, the update, message and privacy dialogs, adding,
 * choosing and deleting playlists, and the navigation drawer. Each test resets AppRunner and takes
 * the DatabaseHelper instance; some tests write rows to it directly and others read it back after
 * taps. The helpers find open dialogs by their text and tap with a short looper run so listeners
 * posted to the main thread can act. slide() steps the drawer animation frame by frame.
 */
package com.ixnelor;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ixnelor.adapter.StreamAdapter;
import com.ixnelor.database.DatabaseHelper;
import com.ixnelor.util.AppSettings;
import com.ixnelor.util.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen, the channel grid and the playlists, from the launcher against the backend
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * SPORTS serves two channels, "Deportes 1" and "Deportes 2"; NEWS serves two channels, one of
     * them "Noticias Mundo".
     */
    private static final String SPORTS = "http://lists.example/sports.m3u";
    private static final String NEWS = "http://lists.example/news.m3u";

    /**
     * A favourite row inserted through this helper shows up as a Favoritos tab in the app, so the
     * app reads the same database.
     */
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        AppRunner.reset();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static boolean requested(String hostAndPath) {
        // The key has no scheme, and each entry records its own scheme, which is how the startup
        // calls are checked for https.
        return !AppRunner.sent(hostAndPath).isEmpty();
    }

    private static AlertDialog dialogWith(String text) {
        // Every dialog shown so far is scanned, not only the latest, because one init answer can
        // open several dialogs; closed ones are skipped, and null comes back when no open dialog
        // holds the text, which tests assert for dialogs that must not appear.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && AppRunner.texts(d.getWindow().getDecorView()).contains(text)) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Taps a dialog's button; the dialog hands the tap on through the main looper. */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Without this run the dialog's listener would not have acted yet, and the test would
        // still see the old state.
        AppRunner.run(50);
    }

    /** Taps a view and lets the screen lay itself out again. */
    private static void tap(View view, boolean longPress) {
        if (longPress) {
            view.performLongClick();
        } else {
            view.performClick();
        }
        // The 50 ms let the adapter rebind after a favourite or a delete, so later
        // findViewHolderForAdapterPosition calls see the new rows.
        AppRunner.run(50);
    }

    /** Draws a second of frames: the drawer slides while it is drawn. */
    private static void slide(DrawerLayout drawer) {
        // 60 frames of 16 ms cover about 960 ms, and computeScroll moves the drawer one step per
        // frame, so isDrawerOpen only changes once the slide has finished.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void defaultListShowsItsChannelsWithTheirProgram() {
        AppRunner.addList("Deportes", SPORTS, true);
        MainActivity main = AppRunner.startMain(true);

        // Both startup calls must go over https even though the playlists themselves are served
        // over http.
        assertEquals("https", AppRunner.sent("app.streamapp.example/app/init/?6").get(0).scheme());
        assertEquals("https", AppRunner.sent("app.tvstream.example/app/lista_epg").get(0).scheme());
        assertTrue(requested("lists.example/sports.m3u"));
        // The token and the tmdb key from the init answer are kept in static AppSettings fields.
        assertEquals("tk-5f2a9c", AppSettings.token);
        assertEquals("tmdb-key-0001", AppSettings.tmdbApiKey);
        String texts = AppRunner.visibleTexts(main);
        // Each channel cell shows its name followed by the current program from the guide.
        assertTrue(texts, texts.contains("Deportes 1\nFútbol en vivo\n"));
        assertTrue(texts, texts.contains("Deportes 2\nTenis\n"));
        // The static list that the player zaps through holds the two channels of the default list.
        assertEquals(2, PlayerActivity.streams.size());

        // Within five minutes the stored guide names serve the next start
        Backend.reset();
        AppRunner.startMain(true);
        // Nothing is served after Backend.reset(), so the program names must come from storage.
        assertFalse(requested("app.tvstream.example/app/lista_epg"));
        assertTrue(AppRunner.visibleTexts(main).contains("Fútbol en vivo"));
    }

    @Test
    public void initAnswerAsksForTheUpdatePrivacyAndShowsEachMessageOnce() {
        // The answer has vc, privacy and two messages; only "Aviso" is expected to show, with its
        // Ver button and url, while "Futuro" must not.
        Backend.serve("app.streamapp.example/app/init/?6", 200, "{\"vc\":7,\"token\":\"t\",\"imdb\":\"k\",\"privacy\":true,\"msg\":["
                + "{\"id\":4,\"min\":5,\"max\":8,\"titulo\":\"Aviso\",\"msg\":\"Hola\",\"btn\":\"Ver\",\"url\":\"http://lists.example/\"},"
                + "{\"id\":5,\"min\":9,\"max\":3,\"titulo\":\"Futuro\",\"msg\":\"No\"}]}");
        MainActivity main = AppRunner.startMain(false);
        // 1500 ms give the init answer time to arrive and the dialogs time to open.
        AppRunner.run(1500);

        assertNull(dialogWith("Futuro"));
        AlertDialog message = dialogWith("Aviso");
        click(message, DialogInterface.BUTTON_POSITIVE);
        // The message's positive button opens its url as a view intent.
        assertEquals("http://lists.example/", shadowOf(main).getNextStartedActivity().getDataString());

        // With no targetUpdate in the answer, accepting the update starts UpdateService with the
        // apk URL; the second start gives a targetUpdate and gets that URL opened instead.
        click(dialogWith("Necesita actualizar"), DialogInterface.BUTTON_POSITIVE);
        Intent update = shadowOf(main).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals("https://app.streamapp.example/update.apk", update.getStringExtra("url"));

        // Accepting the privacy notice leads to the policy dialog with the anonymous statistics
        // text.
        click(dialogWith("privacidad fue actualizada"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRunner.runUntil(3000, () -> dialogWith("Las estadísticas de uso son anónimas.") != null));

        // Next start: the message was seen and the policy reviewed; a given target is opened
        Backend.serve("app.streamapp.example/app/init/?6", 200, "{\"vc\":7,\"targetUpdate\":\"http://lists.example/app\",\"token\":\"t\","
                + "\"imdb\":\"k\",\"privacy\":true,\"msg\":[{\"id\":4,\"titulo\":\"Aviso\",\"msg\":\"Hola\"}]}");
        // Forgetting the first start's dialogs makes dialogWith see only the second start's.
        ShadowDialog.reset();
        MainActivity again = AppRunner.startMain(false);
        AppRunner.run(1500);
        // Message id 4 comes back without min and max but isn't shown again, because it was
        // already seen.
        assertNull(dialogWith("Aviso"));
        assertNull(dialogWith("privacidad fue actualizada"));
        click(dialogWith("Necesita actualizar"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://lists.example/app", shadowOf(again).getNextStartedActivity().getDataString());
    }

    @Test
    public void registeredUserGetsTheTvListWithItsFavouritesTab() {
        // The "ready" flag switches the main screen to the TV list requested at /app/tv.
        AppSettings.preferences.edit().putBoolean("ready", true).apply();
        // Stream 0 of list 0 is stored as a favourite before the start, so the Favoritos tab comes
        // first.
        ContentValues favourite = new ContentValues();
        favourite.put("stream_id", "0");
        favourite.put("lista_id", "0");
        db.database.insert("favoritos", null, favourite);

        MainActivity main = AppRunner.startMain(true);

        // The /app/tv request must carry this exact v header.
        assertEquals("6_1.0.5", Backend.requests().stream().filter(r -> r.path().equals("/app/tv")).findFirst().get().header("v"));
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("Favoritos", tabs.getTabAt(0).getText());
        assertEquals("Todos", tabs.getTabAt(1).getText());
        // A grid of given streams needs no category
        main.getSupportFragmentManager().beginTransaction().add(R.id.container, StreamsFragment.newInstance("Favoritos", null)
                .withAllowedValues(List.of("0")).filterStreams(PlayerActivity.streams)).commitNow();
    }

    @Test
    public void searchFiltersTheShownChannelsAndClearingRestoresThem() {
        // Before any list shows there is nothing to filter
        MainActivity first = AppRunner.startMain(false);
        // No grid exists yet, so these searches are checked only by not throwing.
        AppRunner.search(first, "MUNDO");
        AppRunner.search(first, "");

        AppRunner.addList("Noticias", NEWS, true);
        MainActivity main = AppRunner.startMain(true);

        AppRunner.search(main, "MUNDO");
        // The search ignores case: "MUNDO" matches "Noticias Mundo" and leaves one of the two
        // channels.
        assertEquals(1, MainActivity.adapter.getItemCount());
        assertEquals("Noticias Mundo", ((StreamAdapter) MainActivity.adapter).getItem(0).title);

        AppRunner.search(main, "");
        assertEquals(2, MainActivity.adapter.getItemCount());
    }

    @Test
    public void starTogglesTheFavouriteAndTheNextStartShowsItsTab() {
        // The list is named by its URL; the returned id is the key under which its favourites are
        // stored.
        String id = AppRunner.addList(SPORTS, SPORTS, true);
        MainActivity main = AppRunner.startMain(true);
        RecyclerView grid = (RecyclerView) ((View) main.findViewById(R.id.container)).findViewById(R.id.rv);

        // The star on row 1 stores the favourite under the channel name, as the "Deportes 2" read
        // back shows.
        tap(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView2), false);
        assertEquals(List.of("Deportes 2"), db.getFavoriteStreamIds(id));
        // Two long presses on row 0 leave the favourites as they were.
        tap(grid.findViewHolderForAdapterPosition(0).itemView, true);
        tap(grid.findViewHolderForAdapterPosition(0).itemView, true);
        assertEquals(List.of("Deportes 2"), db.getFavoriteStreamIds(id));

        MainActivity next = AppRunner.startMain(true);
        TabLayout tabs = next.findViewById(R.id.tabs);
        assertEquals("Favoritos", tabs.getTabAt(0).getText());
        assertEquals("Lista", tabs.getTabAt(1).getText());
    }

    @Test
    public void newListDialogChecksTheUrlAndStoresTheList() {
        MainActivity main = AppRunner.startMain(false);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.menu4));
        ListsActivity lists = (ListsActivity) AppRunner.openStarted();

        lists.findViewById(R.id.fab).performClick();
        AppRunner.run(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // With an empty field the positive tap keeps the dialog open and shows the error text in
        // textView1.
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.textView1).getVisibility());

        ((EditText) dialog.findViewById(R.id.editText1)).setText(" lists.example/sports.m3u ");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        // openStarted brings up the screen that the save started, before the test waits for the
        // toast.
        AppRunner.openStarted();
        assertTrue(AppRunner.runUntil(5000, () -> ShadowToast.getLatestToast() != null));
        assertEquals("La lista " + SPORTS + " se guardo (2 streams)", ShadowToast.getTextOfLatestToast());
        assertNotNull(db.findListIdByUrl(SPORTS));

        ShadowToast.reset();
        // A second add is refused by URL, and the toast names the new title, "Otra".
        AppRunner.launch(new Intent(main, ListsActivity.class).putExtra("url", SPORTS).putExtra("title", "Otra"));
        assertTrue(AppRunner.runUntil(5000, () -> ShadowToast.getLatestToast() != null));
        assertEquals("La lista Otra ya existe", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // An unserved URL gets a 404, and the toast carries the HTTP code.
        AppRunner.launch(new Intent(main, ListsActivity.class).putExtra("url", "http://lists.example/nada.m3u").putExtra("title", "Nada"));
        assertTrue(AppRunner.runUntil(5000, () -> ShadowToast.getLatestToast() != null));
        assertEquals("La lista Nada no se pudo cargar (Error HTTP: 404)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsScreenSetsTheDefaultDeletesAndOpensLists() {
        AppRunner.addList("Deportes", SPORTS, false);
        AppRunner.addList("Noticias", NEWS, false);
        ListsActivity lists = (ListsActivity) AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), ListsActivity.class));
        AppRunner.run(100);
        // Neither list is the default, so the screen asks for one when it opens.
        assertEquals("Necesitas elegir una lista por defecto", ShadowToast.getTextOfLatestToast());
        RecyclerView rv = lists.findViewById(R.id.rv);

        // The radio button of row 1 makes NEWS the default.
        tap(rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.radioButton), false);
        assertEquals(NEWS, db.getPrimaryListUrl());
        tap(rv.findViewHolderForAdapterPosition(0).itemView, true);
        // The positive button of the long-press dialog makes row 0 the default.
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(SPORTS, db.getPrimaryListUrl());
        // A long press held and let go opens the dialog alone
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        // The down and up events are sent by hand, more than the long-press timeout apart, to
        // check that letting go after a long press isn't also a tap that opens the list and
        // finishes the screen.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppRunner.run(ViewConfiguration.getLongPressTimeout() + 200);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AppRunner.run(50);
        assertFalse(lists.isFinishing());

        tap(rv.findViewHolderForAdapterPosition(1).itemView, true);
        // The negative button deletes the list: the NEWS row leaves the database and one item is
        // left in the adapter.
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(db.findListIdByUrl(NEWS));
        assertEquals(1, rv.getAdapter().getItemCount());

        // A plain tap opens MainActivity with the list URL in the "list" extra and finishes the
        // lists screen.
        tap(rv.findViewHolderForAdapterPosition(0).itemView, false);
        Intent open = shadowOf(lists).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(SPORTS, open.getStringExtra("list"));
        assertTrue(lists.isFinishing());

        // A registered user sees the TV entry first, which can't be deleted
        AppSettings.preferences.edit().putBoolean("ready", true).putString("u", "http://app.tvstream.example/app/tv").apply();
        ListsActivity registered = (ListsActivity) AppRunner.launch(new Intent(lists, ListsActivity.class));
        RecyclerView rv2 = registered.findViewById(R.id.rv);
        AppRunner.run(100);
        // For a registered user the TV entry comes first, right under the "Listas" heading, and
        // its delete button is disabled.
        assertTrue(AppRunner.visibleTexts(registered).startsWith("Listas\nTV Ultimate\n"));
        tap(rv2.findViewHolderForAdapterPosition(0).itemView, true);
        assertFalse(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
    }

    @Test
    public void drawerShowsTheRegisteredEntriesAndOpensItsItems() {
        MainActivity main = AppRunner.startMain(false);
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.menu2).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.menu3).isVisible());
        // An unregistered user sees menu4 but neither menu2 nor menu3.
        assertTrue(nav.getMenu().findItem(R.id.menu4).isVisible());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar's navigation button has no id, so it is found as the ImageButton whose
        // drawable is the navigation icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
            }
        }
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Back with the drawer open closes the drawer instead of finishing the activity.
        main.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());

        // menu5 opens the settings, menu6 opens an external page as a view intent, and menu7 shows
        // the privacy dialog.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu5));
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu6));
        assertEquals("https://www.facebook.com/examplepage", shadowOf(main).getNextStartedActivity().getDataString());
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu7));
        assertTrue(AppRunner.runUntil(3000, () -> dialogWith("Las estadísticas de uso son anónimas.") != null));

        // An empty "urls" set together with "ready" is enough to show menu2 on the next start.
        AppSettings.preferences.edit().putBoolean("ready", true).putStringSet("urls", new HashSet<>()).apply();
        MainActivity registered = AppRunner.startMain(false);
        assertTrue(((NavigationView) registered.findViewById(R.id.nav_view)).getMenu().findItem(R.id.menu2).isVisible());
    }
}

/*
 * Drives the cast parts of the app under Robolectric and checks what reaches the cast device. Each
 * test starts from AppRunner.reset(), then connects a session either by tapping the toolbar's
 * media route item through castButton() or by calling StandInCastDevice.connect. Taps on channels,
 * mirrors and episodes then end in ExpandedControlsActivity, and received() reads the loaded
 * MediaInfo back from the current session's RemoteMediaClient. started() consumes the next started
 * activity from the shadow queue, so a test that skips it would read an earlier start on its next
 * call. The last test reads the tracker's sent hits instead of the device.
 */
package com.ixnelor;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.StandInCastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.ixnelor.cast.ExpandedControlsActivity;
import com.ixnelor.model.Enlace;
import com.ixnelor.model.Movie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.stream.Collectors;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cast button, casting channels, mirrors and episodes, the expanded controls, ads and analytics. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    /**
     * CastContext.getSharedInstance and shadowOf both take this application, and the analytics
     * test casts it to AnalyticsApplication to reach the tracker.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every test starts from AppRunner.reset(), so none of them relies on the order the tests
        // run in.
        AppRunner.reset();
    }

    private static Menu menu(Activity activity) {
        // Both MainActivity and ExpandedControlsActivity are searched the same way, so each needs
        // a Toolbar with id toolbar whose menu holds media_route_menu_item.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static void castButton(Activity activity) {
        // The same action connects when there is no session and ends the session when there is
        // one, as the first test shows; run(50) lets the main looper deliver the session callbacks
        // before anything is checked.
        menu(activity).performIdentifierAction(R.id.media_route_menu_item, 0);
        AppRunner.run(50);
    }

    private CastSession session() {
        // Returns null whenever no session is connected; received() dereferences it, so received()
        // may only be called after a connect.
        return CastContext.getSharedInstance(app).getSessionManager().getCurrentCastSession();
    }

    /** What the device was sent: URL, type, stream type, title and image. */
    private String received() {
        // A null MediaInfo means nothing was loaded on the device, and received() then returns
        // null instead of throwing, which lets a test assert that a failed link sent nothing.
        MediaInfo media = session().getRemoteMediaClient().getMediaInfo();
        return media == null ? null : media.getContentId() + "|" + media.getContentType() + "|" + media.getStreamType() + "|"
                + media.getMetadata().getString(MediaMetadata.KEY_TITLE) + "|" + media.getMetadata().getImages().get(0).getUrl();
    }

    /** Waits for the activity the app starts next and says which it is. */
    private String started() {
        // Fails the test if nothing starts within 8000 ms; peek leaves the intent queued, so the
        // get below consumes that same intent.
        assertTrue(AppRunner.runUntil(8000, () -> shadowOf(app).peekNextStartedActivity() != null));
        // getShortClassName puts a leading dot on classes inside the app's package, hence
        // ".PlayerActivity" and ".cast.ExpandedControlsActivity" in the assertions.
        return shadowOf(app).getNextStartedActivity().getComponent().getShortClassName();
    }

    /** MirrorsActivity as MovieActivity starts it, for "Noche en la Ciudad"; picks the mirror at index. */
    private MirrorsActivity pickMirror(int index) {
        // Index 0 is the link that resolves to an mp4, and index 1 is the link whose host yields
        // the link_error dialog.
        ArrayList<Enlace> links = new ArrayList<>();
        links.add(new Enlace("https://streamango.com/embed/ngo1/noche", "HD", "Latino"));
        links.add(new Enlace("https://www.rapidvideo.com/e/FX0GONE", "HD", "Latino"));
        Movie movie = new Movie("102", "Noche en la Ciudad", "https://image.tmdb.org/t/p/w500/noche_p.jpg", "", "", "", "", "");
        MirrorsActivity mirrors = (MirrorsActivity) AppRunner.launch(new Intent(app, MirrorsActivity.class)
                .putExtra("mirrors", links).putExtra("movie", movie));
        ListView list = mirrors.getListView();
        // Waits up to 2000 ms for both rows so getChildAt(index) returns a row; the result of the
        // wait is not asserted.
        AppRunner.runUntil(2000, () -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(index), index, index);
        return mirrors;
    }

    @Test
    public void castButtonStartsAndEndsTheSessionAndTheScreensHearIt() {
        MainActivity main = AppRunner.startMain(false);
        Object button = menu(main).findItem(R.id.media_route_menu_item);
        castButton(main);
        assertEquals("Sala", session().getCastDevice().getFriendlyName());
        // MainActivity's listener refreshed its menu: a new cast button
        assertNotSame(button, menu(main).findItem(R.id.media_route_menu_item));

        // A session is up here, so the controls stay open after they settle.
        Activity controls = AppRunner.launch(new Intent(main, ExpandedControlsActivity.class));
        AppRunner.run(50);
        assertFalse(controls.isFinishing());
        // Ending the session from the controls' own cast button makes them finish.
        castButton(controls);
        assertNull(session());
        assertTrue(controls.isFinishing());

        // Without a session the expanded controls close at once
        assertTrue(AppRunner.launch(new Intent(main, ExpandedControlsActivity.class)).isFinishing());
    }

    @Test
    public void channelTapPlaysLocallyOrCastsTheChannelAfterTheUnfilledAd() {
        // Two channels, each with a tvg-logo; the logo becomes the image sent to the device.
        Backend.serve("lists.example/mix.m3u", 200, "#EXTM3U\n#EXTINF:-1 tvg-logo=\"http://lists.example/logos/uno.png\",Uno\n"
                + "http://media-host.example/live/11.m3u8\n#EXTINF:-1 tvg-logo=\"http://lists.example/logos/cuatro.png\",Cuatro\n"
                + "http://app.streamhost.example/live/4.m3u8\n");
        AppRunner.addList("Lista", "http://lists.example/mix.m3u", true);
        MainActivity main = AppRunner.startMain(true);
        RecyclerView grid = ((View) main.findViewById(R.id.container)).findViewById(R.id.rv);

        // With no session yet, the tap plays on the phone.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(".PlayerActivity", started());

        // Once the session is connected, the same tap casts instead and opens the expanded
        // controls.
        castButton(main);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(".cast.ExpandedControlsActivity", started());
        assertEquals("http://media-host.example/live/11.m3u8?|application/x-mpegURL|2|Uno|http://lists.example/logos/uno.png", received());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(".cast.ExpandedControlsActivity", started());
        // Casting a second channel replaces the media on the same session, and received() only
        // ever reads the current MediaInfo.
        assertEquals("http://app.streamhost.example/live/4.m3u8|application/x-mpegURL|2|Cuatro|http://lists.example/logos/cuatro.png", received());
    }

    @Test
    public void mirrorAndEpisodeGoToTheDeviceResolvedAsMp4() {
        StandInCastDevice.connect(app);
        // Mirror 1 yields no video, so a link_error dialog appears and nothing is sent.
        MirrorsActivity gone = pickMirror(1);
        assertTrue(AppRunner.runUntil(8000, () -> AppRunner.visibleTexts(gone).contains("[dialog]\n" + app.getString(R.string.link_error))));
        assertNull(received());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(50);
        // Confirming the error dialog closes the mirrors screen.
        assertTrue(gone.isFinishing());

        // The embed page of mirror 0 is resolved to a direct mp4 before casting, and the mirrors
        // screen finishes once the controls start.
        MirrorsActivity mirrors = pickMirror(0);
        assertEquals(".cast.ExpandedControlsActivity", started());
        assertTrue(mirrors.isFinishing());
        assertEquals("https://streamango.com/v/d/ngo1~1520/noche.mp4|video/mp4|1|Noche en la Ciudad|https://image.tmdb.org/t/p/w500/noche_p.jpg", received());

        Activity serie = AppRunner.launch(new Intent(app, SerieActivity.class).putExtra("id", "202").putExtra("title", "Ciudad Sur"));
        ExpandableListView episodes = serie.findViewById(R.id.episodes);
        assertTrue(AppRunner.runUntil(8000, () -> episodes.getChildCount() == 2));
        // After group 0 is expanded, the children are the group row, "Piloto" and then "El
        // testigo", so child index 2 is the second episode.
        episodes.expandGroup(0);
        assertTrue(AppRunner.runUntil(2000, () -> AppRunner.visibleTexts(serie).contains("Piloto\nEl testigo\n")));
        // "El testigo": a streamango page; one without the video closes the dialog and says so
        Backend.serve("streamango.com/embed/ngo1/noche", 200, "");
        episodes.getChildAt(2).performClick();
        assertTrue(AppRunner.runUntil(5000, () -> AppRunner.visibleTexts(serie).contains("[toast] " + app.getString(R.string.link_error))));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the empty page dropped, the same tap resolves to the same mp4 as the movie.
        Backend.reset();
        episodes.getChildAt(2).performClick();
        assertEquals(".cast.ExpandedControlsActivity", started());
        assertEquals("https://streamango.com/v/d/ngo1~1520/noche.mp4|video/mp4|1|El testigo|http://media-host.example/covers/sur_l.jpg", received());
    }

    @Test
    public void expandedControlsShowTheMediaAndActOnTheDevice() {
        StandInCastDevice.connect(app);
        pickMirror(0);
        assertEquals(".cast.ExpandedControlsActivity", started());
        // started() only returned a class name, so the controls are launched again here to get an
        // instance to inspect.
        Activity controls = AppRunner.launch(new Intent(app, ExpandedControlsActivity.class));
        AppRunner.run(100);
        RemoteMediaClient device = session().getRemoteMediaClient();
        String texts = AppRunner.visibleTexts(controls);
        // The title, the options menu's cast button, the device, position and duration
        assertTrue(texts, texts.startsWith("Noche en la Ciudad\nCast\nCasting to Sala\n00:00\n1:00:00\n"));

        controls.findViewById(R.id.button_play_pause_toggle).performClick();
        AppRunner.run(50);
        assertFalse(device.isPlaying());
        // Reading the position after the pause keeps it still; button_2 seeks 30000 ms forward,
        // shown as 00:30 because the position was 0, and button_1 seeks back by the same amount.
        long at = device.getApproximateStreamPosition();
        controls.findViewById(R.id.button_2).performClick();
        AppRunner.run(50);
        assertEquals(at + 30000, device.getApproximateStreamPosition());
        assertTrue(AppRunner.visibleTexts(controls).contains("\n00:30\n"));
        controls.findViewById(R.id.button_1).performClick();
        assertEquals(at, device.getApproximateStreamPosition());
        // button_3 mutes the device and the second toggle resumes play.
        controls.findViewById(R.id.button_3).performClick();
        assertTrue(device.getMediaStatus().isMute());
        controls.findViewById(R.id.button_play_pause_toggle).performClick();
        assertTrue(device.isPlaying());

        controls.onBackPressed();
        assertTrue(controls.isFinishing());
    }

    @Test
    public void screensAndButtonsReachTheTracker() {
        AppRunner.addList("Lista", "http://lists.example/sports.m3u", true);
        MainActivity main = AppRunner.startMain(true);
        RecyclerView grid = ((View) main.findViewById(R.id.container)).findViewById(R.id.rv);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView2).performClick();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.menu4));
        // The star tap sends one event and menu4 opens the lists screen; openStarted brings that
        // screen up so its screen view gets sent.
        AppRunner.openStarted();

        // Each hit is a map of Analytics parameters: &t is the hit type, &ec and &ea are the event
        // category and action, and &cd is the screen name; events print as "event category/action"
        // and screen views as "screenview name".
        String hits = ((AnalyticsApplication) app).getTracker().sentHits.stream()
                .map(h -> h.get("&t") + " " + (h.containsKey("&ec") ? h.get("&ec") + "/" + h.get("&ea") : h.get("&cd")))
                .collect(Collectors.joining(", "));
        // Exactly these two hits are expected, in this order, so any other screen or button hit
        // during the test fails the assertion.
        assertEquals("event Botones/Favoritos, screenview Listas", hits);
    }
}

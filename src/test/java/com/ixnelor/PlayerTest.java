/*
 * Plays list channels and titles in PlayerActivity and checks the requests each source makes, the
 * controls, zapping, the guide and list panels, and the retry rules. play() parses the shipped
 * tv.m3u into the static PlayerActivity.streams and launches one position from a bare activity.
 * opened() takes the PlayerActivity that was started and creates surfaces on its views, and
 * prepared() waits for the resolution text that shows the source is prepared. Private IjkVideoView
 * fields are read by reflection to reach the current IjkMediaPlayer and MediaController; comparing
 * player identities shows whether the view built a new player.
 */
package com.ixnelor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;

import com.ixnelor.media.IjkVideoView;
import com.ixnelor.model.Enlace;
import com.ixnelor.model.Episode;
import com.ixnelor.model.Movie;
import com.ixnelor.util.AppSettings;
import com.ixnelor.util.M3uParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import backend.Backend;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The player: live channels of a list and titles, against the backend replacement, with the
 * ijkplayer stand-in asking for each source.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Matches a desktop Chrome or Firefox User-Agent on Windows or Ubuntu; every request of a
     * title must match it, while the episode below must not even start with "Mozilla".
     */
    private static final String DESKTOP_AGENT = "Mozilla/5\\.0 \\((Windows NT [0-9.]+(; WOW64|; Win64; x64)?|X11; Ubuntu; Linux x86_64)\\) "
            + "(AppleWebKit/537\\.36 \\(KHTML, like Gecko\\) Chrome/[0-9.]+ Safari/537\\.36|Gecko/20100101 Firefox/61\\.0)";

    /** Where a channel or an episode is tapped. */
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        AppRunner.reset();
        // A bare activity is all that launchStream and launch need to start the player from.
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(IjkVideoView view, String name) {
        // A renamed field fails the test with an AssertionError instead of a raw reflection
        // exception.
        try {
            Field field = IjkVideoView.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static IjkMediaPlayer player(PlayerActivity activity) {
        // A reopen or retry puts a new object in mediaPlayer, so comparing two reads shows whether
        // the view rebuilt its player.
        return field(activity.videoView, "mediaPlayer");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static PlayerActivity opened() {
        PlayerActivity player = (PlayerActivity) AppRunner.openStarted();
        // Surfaces are created on the new window's views before any test waits on playback.
        AppRunner.createSurfaces(player.getWindow().getDecorView());
        return player;
    }

    private static boolean prepared(PlayerActivity player) {
        // The label reads "1280x720 (avcodec)" once a source is prepared; up to 5000 ms are
        // allowed.
        return AppRunner.runUntil(5000, () -> text(player, R.id.textViewResolution).equals("1280x720 (avcodec)"));
    }

    /** Plays channel position of the shipped list, as a tap on the grid does. */
    private PlayerActivity play(int position) throws Exception {
        // The static list is replaced on every call, so each test zaps through the same shipped
        // channels; play(5) is its sixth channel.
        PlayerActivity.streams = new M3uParser(Files.readString(Path.of("stubs/backend/data/tv.m3u"))).parse();
        PlayerActivity.launchStream(screen, PlayerActivity.streams.get(position), PlayerActivity.PlaybackType.STREAMING, position);
        return opened();
    }

    private static PlayerActivity zap(PlayerActivity player, int keyCode) {
        // A key down alone is enough to zap: the player finishes itself and starts a new one,
        // which opened() picks up.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        assertTrue(player.isFinishing());
        return opened();
    }

    @Test
    public void tapOnAChannelPlaysItWithItsListOptionsAndUpDownZap() throws Exception {
        // Clearing the token lets the wait below see when init sets it again.
        AppSettings.token = "";
        AppSettings.preferences.edit().putBoolean("ready", true).apply();
        AppRunner.launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ixnelor"));
        MainActivity main = (MainActivity) AppRunner.openStarted();
        // Waits up to 15000 ms for the grid's six channels and a token from init.
        assertTrue(AppRunner.runUntil(15000, () -> MainActivity.adapter != null && MainActivity.adapter.getItemCount() == 6 && !AppSettings.token.isEmpty()));
        RecyclerView grid = ((View) main.findViewById(R.id.container)).findViewById(R.id.rv);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        PlayerActivity dos = opened();
        assertTrue(prepared(dos));
        // The list's options for Canal Dos add a Referer and a User-Agent to the stream request.
        Backend.Request request = AppRunner.sent("media-host.example/live/2.m3u8").get(0);
        assertEquals("http://lists.example/", request.header("Referer"));
        assertEquals("StreamApp/1.0", request.header("User-Agent"));
        // The info lookup fills textView2 with the genre and year and textView1 with the film
        // title, and it is requested only once.
        assertTrue(AppRunner.runUntil(3000, () -> text(dos, R.id.textView2).equals("Drama, 1998")));
        assertEquals(1, AppRunner.sent("app.tvstream.example/app/stream_info/0?c=Canal+Dos").size());
        assertEquals("Película: El faro", text(dos, R.id.textView1));

        // Up zaps forward, Dos to Tres to Cuatro to Cinco: Tres sends a cookie, Cuatro sends the
        // token from init as a Token header, and Cinco is RTMP.
        PlayerActivity tres = zap(dos, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(prepared(tres));
        assertEquals("sid=42", AppRunner.sent("media-host.example/live/3.m3u8").get(0).header("Cookie"));

        PlayerActivity cuatro = zap(tres, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(prepared(cuatro));
        assertEquals("tk-5f2a9c", AppRunner.sent("app.streamhost.example/live/4.m3u8").get(0).header("Token"));

        PlayerActivity cinco = zap(cuatro, KeyEvent.KEYCODE_DPAD_UP);
        IjkMediaPlayer rtmp = player(cinco);
        // For RTMP the data source keeps only the server and app; the playpath, swf URL, page URL
        // and live flag go to the player as separate rtmp_ options.
        assertEquals("rtmp://media-host.example/live", rtmp.getDataSource());
        assertEquals(Map.of("rtmp_playpath", "cinco", "rtmp_swfurl", "http://media-host.example/player.swf",
                "rtmp_pageurl", "http://media-host.example/cinco", "rtmp_live", "1"),
                rtmp.options.entrySet().stream().filter(e -> e.getKey().startsWith("rtmp_")).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));

        // Down from Cinco goes back to Canal Cuatro.
        assertEquals("Canal Cuatro", zap(cinco, KeyEvent.KEYCODE_DPAD_DOWN).playable.title);
    }

    @Test
    public void controlsHideAspectSwitchesListAndGuideOpenAndBackClosesThemInTurn() throws Exception {
        Backend.serve("app.streamhost.example/app/epg/0", 200, "[[\"08:00\",\"Noticias\"],[\"10:00\",\"Cocina fácil\"]]");
        PlayerActivity player = play(0);
        View controls = player.findViewById(R.id.layoutStream);
        // Five seconds after the start the controls are hidden.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, controls.getVisibility());
        // A tap shows them for 5 s (the fake clock also runs with the animation frames)
        player.videoView.performClick();
        // 4900 ms after the tap they still show and 100 ms later they are gone, which pins the
        // timeout at 5000 ms after the tap.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, controls.getVisibility());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, controls.getVisibility());

        // The first channel has no previous one
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertFalse(player.isFinishing());

        // In a 1200x1200 space the picture is 1200x900 at 4:3 and 1200x675 at 16:9
        TextView aspect = player.findViewById(R.id.button1);
        View render = player.videoView.getRenderView().getView();
        int size = View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST);
        for (String label : new String[] {"4:3", "16:9"}) {
            // Each click moves to the next ratio, first "4:3" and then "16:9", and the label names
            // the ratio now in force.
            aspect.performClick();
            assertEquals(label, aspect.getText().toString());
            render.measure(size, size);
            assertEquals(label.equals("4:3") ? 900 : 675, render.getMeasuredHeight());
        }

        // button2 opens the guide, filled from the served epg answer for channel 0.
        player.findViewById(R.id.button2).performClick();
        assertTrue(AppRunner.runUntil(3000, () -> AppRunner.visibleTexts(player).contains("08:00\nNoticias\n10:00\nCocina fácil\n")));
        // button3 opens the channel list over the guide.
        player.findViewById(R.id.button3).performClick();
        View list = player.findViewById(R.id.layoutStreamList);
        AppRunner.run(100);
        assertTrue(AppRunner.visibleTexts(player).startsWith("Canal Uno\nCanal Dos\nCanal Tres\n"));
        // Back closes the top panel first, the guide and then the list, without finishing the
        // player.
        player.onBackPressed();
        assertEquals(View.GONE, player.findViewById(R.id.layoutEpg).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        player.onBackPressed();
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(player.isFinishing());

        // The button fades the list out and brings it back
        player.findViewById(R.id.button3).performClick();
        // A second tap while the list shows fades it out and leaves it GONE after 2100 ms; a third
        // tap brings it back at full alpha.
        player.findViewById(R.id.button3).performClick();
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, list.getVisibility());
        player.findViewById(R.id.button3).performClick();
        AppRunner.run(100);
        assertEquals(1f, list.getAlpha(), 0f);
        ((RecyclerView) player.findViewById(R.id.recyclerView1)).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Tapping row 2 in the list zaps to Canal Tres by finishing this player and starting
        // another.
        assertTrue(player.isFinishing());
        PlayerActivity tres = opened();
        assertEquals("Canal Tres", tres.playable.title);
        // Back with no panel open finishes the player.
        tres.onBackPressed();
        assertTrue(tres.isFinishing());
    }

    @Test
    public void guideWithoutEntriesOrOnErrorShowsItsEmptyViewAndOnlyAnErrorIsAskedAgain() throws Exception {
        // The first pass serves an empty guide and the second serves nothing, so the guide request
        // fails.
        for (boolean error : new boolean[] {false, true}) {
            Backend.reset();
            if (!error) {
                Backend.serve("app.streamhost.example/app/epg/0", 200, "[]");
            }
            PlayerActivity player = play(0);
            ViewGroup guide = player.findViewById(R.id.layoutEpg);
            player.findViewById(R.id.button2).performClick();
            // The wait ends when guide child 1 is hidden; in both passes child 0 is then visible
            // and listaEpg stays gone.
            assertTrue(AppRunner.runUntil(3000, () -> guide.getChildAt(1).getVisibility() == View.GONE));
            assertEquals(View.VISIBLE, guide.getChildAt(0).getVisibility());
            assertEquals(View.GONE, player.findViewById(R.id.listaEpg).getVisibility());

            // Closing and reopening the guide asks again only after an error: one request for the
            // empty answer, two after a failure.
            player.findViewById(R.id.button2).performClick();
            player.findViewById(R.id.button2).performClick();
            AppRunner.run(300);
            assertEquals(error ? 2 : 1, AppRunner.sent("app.streamhost.example/app/epg/0").size());
        }
    }

    @Test
    public void failingChannelIsRetriedSilentlyTwiceThenAskedAboutAndCompletionReopens() throws Exception {
        PlayerActivity player = play(5);
        for (int round = 0; round < 2; round++) {
            // Each round fails three times. After the first and second failures no dialog appears,
            // the same player is still in place at 1150 ms and a new one exists 100 ms later; the
            // third failure opens the dialog. Request counts run across rounds, so round 1,
            // attempt 2 is request 5.
            for (int attempt = 1; attempt <= 3; attempt++) {
                int tries = attempt;
                assertTrue(AppRunner.runUntil(5000, () -> player.errorCount == tries));
                assertEquals(round * 3 + attempt, AppRunner.sent("media-host.example/live/6.m3u8").size());
                if (attempt < 3) {
                    assertNull(ShadowDialog.getLatestDialog());
                    IjkMediaPlayer failed = player(player);
                    ShadowLooper.idleMainLooper(1150, TimeUnit.MILLISECONDS);
                    assertEquals(failed, player(player));
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                    assertNotSame(failed, player(player));
                }
            }
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(AppRunner.visibleTexts(player).contains(player.getString(R.string.video_not_available)));
            // Neutral in the first round starts another round of three tries; positive in the
            // second round ends the player.
            dialog.getButton(round == 0 ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_POSITIVE).performClick();
            // The reset keeps this round's dialog from tripping the next round's null check.
            ShadowDialog.reset();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(player.isFinishing());

        PlayerActivity uno = play(0);
        assertTrue(prepared(uno));
        // Completion of a live channel shows the loading layout and reopens the same URL as a
        // second request, without finishing.
        player(uno).notifyOnCompletion();
        assertEquals(View.VISIBLE, uno.loadingLayout.getVisibility());
        assertTrue(AppRunner.runUntil(5000, () -> AppRunner.sent("media-host.example/live/1.m3u8").size() == 2 && uno.loadingLayout.getVisibility() == View.INVISIBLE));
        assertFalse(uno.isFinishing());
    }

    @Test
    public void titleShowsItsTextsAndControllerAsksWithADesktopAgentAndResumesWhereItFailed() throws Exception {
        Movie movie = new Movie("102", "Noche en la Ciudad", "", "", "Dos extraños recorren la ciudad.", "", "", "");
        Intent intent = new Intent(screen, MirrorsActivity.class).putExtra("movie", movie)
                .putParcelableArrayListExtra("mirrors", new ArrayList<>(List.of(new Enlace("http://media-host.example/vod/noche.mp4", "1080p", "Subtitulado"))));
        MirrorsActivity mirrors = (MirrorsActivity) AppRunner.launch(intent);
        mirrors.getListView().performItemClick(null, 0, 0);
        PlayerActivity player = opened();
        assertTrue(prepared(player));
        assertTrue(AppRunner.visibleTexts(player).contains("Noche en la Ciudad\nDos extraños recorren la ciudad.\n"));
        // Up changes no channel in a title, whatever list the grid left
        PlayerActivity.streams = new M3uParser(Files.readString(Path.of("stubs/backend/data/tv.m3u"))).parse();
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertFalse(player.isFinishing());

        // A title uses the MediaController, which is hidden until the view is tapped.
        MediaController controller = field(player.videoView, "mediaController");
        assertFalse(controller.isShowing());
        player.videoView.performClick();
        assertTrue(controller.isShowing());

        // A title is reopened at once, from where it failed
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Ten seconds in, an error replaces the player at once, with no delay as in the channel
        // retries, and the new player resumes from at least 10000 ms.
        IjkMediaPlayer failed = player(player);
        failed.notifyOnError(1, 0);
        assertNotSame(failed, player(player));
        assertTrue(AppRunner.runUntil(5000, () -> player(player).getCurrentPosition() >= 10000));
        // Every request for the title, before and after the error, carries a desktop agent.
        for (Backend.Request request : AppRunner.sent("media-host.example/vod/noche.mp4")) {
            assertTrue(request.header("User-Agent"), request.header("User-Agent").matches(DESKTOP_AGENT));
        }
        // Completion of a title finishes the player instead of reopening it.
        player(player).notifyOnCompletion();
        assertTrue(player.isFinishing());

        // An episode on app.streamhost.example gets AppSettings.token as its Token header, as
        // Canal Cuatro does, and no desktop agent.
        AppSettings.token = "tk-5f2a9c";
        Episode episode = new Episode("Capítulo 1", "http://app.streamhost.example/live/4.m3u8", "El primer día.");
        PlayerActivity.launch(screen, episode, PlayerActivity.PlaybackType.VOD);
        PlayerActivity second = opened();
        assertTrue(prepared(second));
        assertTrue(AppRunner.visibleTexts(second).contains("Capítulo 1\nEl primer día.\n"));
        Backend.Request request = AppRunner.sent("app.streamhost.example/live/4.m3u8").get(0);
        assertEquals("tk-5f2a9c", request.header("Token"));
        assertFalse(String.valueOf(request.header("User-Agent")).startsWith("Mozilla"));
    }
}

/*
 * Checks the video-on-demand screens: movie and series lists, search, the movie and serie pages
 * reached from push notifications, their mirrors and episodes, and the resolver that turns host
 * pages into video addresses. Every test starts from AppRunner.reset(), drives activities with
 * Robolectric and waits for network work with AppRunner.runUntil. It then checks adapter contents,
 * visible texts, started intents and the backend's request log. requested() matches loads by path,
 * and resolve() collects every callback a VideoUrlResolver makes.
 */
package com.ixnelor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelor.model.Episode;
import com.ixnelor.model.Heading;
import com.ixnelor.model.Movie;
import com.ixnelor.model.Serie;
import com.ixnelor.adapter.MovieListAdapter;
import com.ixnelor.adapter.SerieAdapter;
import com.ixnelor.util.AppSettings;
import com.ixnelor.util.VideoUrlResolver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Movies, mirrors, video hosts, series, and the notifications that open them. */
@RunWith(RobolectricTestRunner.class)
public class VodTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRunner.reset();
    }

    @Test
    public void moviesShowSectionsCoversSearchAndOpenAMovie() {
        leaveBeforeTheList(1);
        Activity vod = AppRunner.launch(new Intent(app, VodActivity.class).putExtra("type", 1));
        RecyclerView rv = vod.findViewById(R.id.rv);
        // Waits until the adapter has items and the list has laid out rows, so the texts below are
        // on screen.
        assertTrue(AppRunner.runUntil(10000, () -> rv.getAdapter().getItemCount() > 0 && rv.getChildCount() > 0));

        // Headings appear as "#title" and movies as "title=image"; the covers come both from the
        // image service and from the media host.
        assertEquals("#Populares|La Gran Ola=http://puu.sh/maUKo/8e150a92a0.png"
                + "|Noche en la Ciudad=https://image.tmdb.org/t/p/w185/noche.jpg|#Ultimas Agregadas"
                + "|El Último Tren=http://media-host.example/covers/tren.jpg|Montaña Roja=https://image.tmdb.org/t/p/w185/montana.jpg",
                describe(((MovieListAdapter) rv.getAdapter()).items));
        assertTrue(AppRunner.visibleTexts(vod).contains("Populares\nLa Gran Ola\n2016 98 min\nNoche en la Ciudad"));

        AppRunner.search(vod, "NOCHE");
        // The search matches regardless of case.
        assertEquals("Noche en la Ciudad=https://image.tmdb.org/t/p/w185/noche.jpg", describe(((MovieListAdapter) rv.getAdapter()).items));
        AppRunner.search(vod, "");
        // Clearing the search leaves the four movies without the two headings, so the count is 4,
        // not the 6 entries listed above.
        assertEquals(4, rv.getAdapter().getItemCount());

        AppRunner.search(vod, "tren");
        // runUntil's result is not checked here; if no holder appears, the click below fails with
        // a null pointer.
        AppRunner.runUntil(2000, () -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), started.getComponent().getClassName());
        // "tren" leaves only El Último Tren, whose id is 103.
        assertEquals("103", ((Movie) started.getParcelableExtra("movie")).id);
        leaveBeforeTheList(1);
    }

    @Test
    public void movieNotificationOpensTheMovieItsMirrorsAndPlaysOne() {
        Activity vod = fromNotification("msg_2", "102");
        // msg_2 opens the movies list, type 1, before the movie itself.
        assertEquals(1, vod.getIntent().getIntExtra("type", 0));
        // MovieActivity asks TMDB with the key of MainActivity's init answer
        assertTrue(AppRunner.runUntil(10000, () -> !AppSettings.tmdbApiKey.isEmpty() && shadowOf(app).peekNextStartedActivity() != null));
        Activity movie = AppRunner.openStarted();
        assertEquals("Noche en la Ciudad", movie.getTitle().toString());

        LinearLayout backdrops = movie.findViewById(R.id.backdrops);
        // Waits for the play button's listener, at least one backdrop and the w500 poster load.
        assertTrue(AppRunner.runUntil(10000, () -> movie.findViewById(R.id.fab).hasOnClickListeners() && backdrops.getChildCount() > 0
                && requested("/t/p/w500/noche_p.jpg")));
        assertTrue(((TextView) movie.findViewById(R.id.textView1)).getText().toString().startsWith("Dos extraños recorren la ciudad en una sola noche y"));
        // Backdrops 2 to 6 of the seven: the first is skipped, at most five
        assertEquals(5, backdrops.getChildCount());
        assertTrue(AppRunner.runUntil(10000, () -> requested("/t/p/w300/noche_b2.jpg") && requested("/t/p/w300/noche_b6.jpg")));
        assertTrue(!requested("/t/p/w300/noche_b1.jpg") && !requested("/t/p/w300/noche_b7.jpg"));

        movie.findViewById(R.id.fab).performClick();
        MirrorsActivity mirrors = (MirrorsActivity) AppRunner.openStarted();
        ListView list = mirrors.getListView();
        assertEquals(7, list.getCount());
        // Waits until all seven rows are laid out, so the quality labels below read in list order.
        AppRunner.runUntil(2000, () -> list.getChildCount() == 7);
        assertTrue(AppRunner.visibleTexts(mirrors).contains("HD\n720p\nSD\nSD\nHD\n1080p\nHD"));
        // The language flags: Latino, Español, and one for any other
        assertTrue(AppRunner.runUntil(10000, () -> requested("/qlf8z/d12e34aa74.png") && requested("/qljfQ/53fe53d544.png")
                && requested("/qljf6/c85d0d8cf4.png")));

        // Position 1 picks the second mirror, whose address becomes the playable's streamUrl; the
        // mirrors screen then finishes.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(PlayerActivity.PlaybackType.VOD, play.getSerializableExtra("type"));
        Movie playable = play.getParcelableExtra("playable");
        assertEquals("https://www.rapidvideo.com/e/FX0NOCHE", playable.streamUrl);
        assertTrue(playable.overview.startsWith("Dos extraños"));
        assertTrue(mirrors.isFinishing());
    }

    @Test
    public void seriesShowGridSearchAndOpenASerie() {
        leaveBeforeTheList(2);
        Activity vod = AppRunner.launch(new Intent(app, VodActivity.class).putExtra("type", 2));
        RecyclerView rv = vod.findViewById(R.id.rv);
        assertTrue(AppRunner.runUntil(10000, () -> rv.getChildCount() == 2));
        assertTrue(AppRunner.visibleTexts(vod).contains("Los Vecinos\nUna comedia sobre un edificio muy ruidoso.\nCiudad Sur\nPolicías del barrio sur."));
        // The same list object is checked after each search below, so the adapter filters it in
        // place: "sur" leaves 1 and an empty search restores 2.
        List<Serie> items = ((SerieAdapter) rv.getAdapter()).items;
        assertEquals("https://image.tmdb.org/t/p/w185/vecinos.jpg", items.get(0).poster);
        assertEquals("http://media-host.example/covers/sur.jpg", items.get(1).poster);

        AppRunner.search(vod, "sur");
        assertEquals(1, items.size());
        AppRunner.search(vod, "");
        assertEquals(2, items.size());

        AppRunner.runUntil(2000, () -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SerieActivity.class.getName(), started.getComponent().getClassName());
        // The serie is passed as an id string.
        assertEquals("201", started.getStringExtra("id"));
    }

    @Test
    public void serieNotificationOpensTheSerieAndPlaysAnEpisode() {
        // msg_3 opens the series list, type 2, and then serie 202.
        Activity vod = fromNotification("msg_3", "202");
        assertEquals(2, vod.getIntent().getIntExtra("type", 0));
        assertTrue(AppRunner.runUntil(10000, () -> shadowOf(app).peekNextStartedActivity() != null));
        Activity serie = AppRunner.openStarted();
        ExpandableListView episodes = serie.findViewById(R.id.episodes);
        // Waits for the two season groups and the cover load.
        assertTrue(AppRunner.runUntil(10000, () -> episodes.getChildCount() == 2 && requested("/covers/sur_l.jpg")));
        assertEquals("Ciudad Sur", serie.getTitle().toString());
        assertTrue(AppRunner.visibleTexts(serie).contains("Policías del barrio sur.\nTemporada 1\n(2 Episodios)\nTemporada 2\n(2 Episodios)"));

        episodes.expandGroup(0);
        assertTrue(AppRunner.runUntil(2000, () -> AppRunner.visibleTexts(serie).contains("Temporada 1\n(2 Episodios)\nPiloto\n")));
        // With group 0 expanded, view 0 is its season header and view 1 its first episode,
        // "Piloto".
        episodes.getChildAt(1).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(PlayerActivity.PlaybackType.VOD, play.getSerializableExtra("type"));
        Episode episode = play.getParcelableExtra("playable");
        assertEquals("Piloto|Primer día en la comisaría.", episode.title + "|" + episode.plot);
    }

    @Test
    public void videoHostPagesGiveTheirVideoAndOtherHostsPassThrough() {
        // Each row pairs a host page with the single address it must resolve to; the last address
        // is on no known host and comes back unchanged.
        String[][] pages = {
                {"https://streamango.com/embed/ngo1/noche", "https://streamango.com/v/d/ngo1~1520/noche.mp4"},
                {"https://www.rapidvideo.com/e/FX0NOCHE", "https://www.rapidvideo.com/v/FX0NOCHE/noche.mp4"},
                {"http://streamin.to/embed-s7r3noche.html", "http://streamin.to/v/noche.mp4"},
                {"https://www.raptu.com/e/R4PTNOCHE", "https://www.raptu.com/v/R4PTNOCHE/noche.mp4"},
                {"http://gamovideo.com/embed-g4m0packed.html", "http://gamovideo.com/v/noche.mp4"},
                {"http://media-host.example/vod/noche.mp4", "http://media-host.example/vod/noche.mp4"}};
        for (String[] page : pages) {
            // page[0] as the message names the failing page.
            assertEquals(page[0], List.of(page[1]), resolve(page[0]));
        }
        // The gamovideo page holds only a packed script: the backend unpacked it
        assertTrue(Backend.requests().stream().anyMatch(r -> r.path().equals("/app/unpack") && r.body().startsWith("js=eval%28function")));
    }

    @Test
    public void pagesWithoutVideoFailOnce() {
        Backend.serve("gamovideo.com/embed-none.html", 200, "<html><body>Archivo no encontrado</body></html>");
        // Each of these pages must give exactly one failure and no address.
        assertEquals(List.of("failure"), resolve("http://gamovideo.com/embed-none.html"));
        assertEquals(List.of("failure"), resolve("https://www.rapidvideo.com/e/FX0GONE"));
        assertEquals(List.of("failure"), resolve("https://streamango.com/embed/none/gone"));
        // An unpacked script whose file is no video
        Backend.serve("app.tvstream.example/app/unpack", 200, "player.setup({file:\"http://gamovideo.com/v/noche.m3u8\"});");
        // With the unpack answer replaced, the script's file is an .m3u8 address, and the expected
        // result is failure.
        assertEquals(List.of("failure"), resolve("http://gamovideo.com/embed-g4m0packed.html"));
    }

    /** MainActivity as a registered user's notification starts it; returns the VodActivity it opened. */
    private Activity fromNotification(String key, String id) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ready", true).commit();
        // MainActivity is started with the id under the message key, and the first activity it
        // opens must be VodActivity.
        AppRunner.launch(new Intent(app, MainActivity.class).putExtra(key, id));
        Activity vod = AppRunner.openStarted();
        assertEquals(VodActivity.class, vod.getClass());
        return vod;
    }

    /** Leaves the movies (1) or series (2) that a notification opened before their list comes. */
    private void leaveBeforeTheList(int type) {
        // pendingTarget becomes 2 for movies and 3 for series.
        AppSettings.pendingTarget = type + 1;
        int sent = Backend.requests().size();
        // The activity is created, started, stopped and destroyed without being resumed. The wait
        // then needs at least one backend request beyond the count taken before, and half a second
        // more lets late work finish.
        Robolectric.buildActivity(VodActivity.class, new Intent(app, VodActivity.class).putExtra("type", type)).create().start().stop().destroy();
        assertTrue(AppRunner.runUntil(10000, () -> Backend.requests().size() > sent));
        AppRunner.run(500);
    }

    private static String describe(List<Object> items) {
        StringBuilder out = new StringBuilder();
        for (Object item : items) {
            // Each item must be a Heading or a Movie, since anything else fails the cast: a
            // heading "Populares" followed by one movie gives "#Populares|title=image".
            out.append(out.length() > 0 ? "|" : "").append(item instanceof Heading ? "#" + ((Heading) item).title
                    : ((Movie) item).title + "=" + ((Movie) item).imageUrl);
        }
        return out.toString();
    }

    private static boolean requested(String path) {
        // Only the path is compared, so host and query are ignored.
        return Backend.requests().stream().anyMatch(r -> r.path().equals(path));
    }

    private static List<String> resolve(String url) {
        List<String> got = new ArrayList<>();
        // Constructing the resolver starts the work, and the object itself is not kept.
        new VideoUrlResolver(Uri.parse(url), new VideoUrlResolver.VideoCallback() {
            @Override
            public void onVideoFound(Uri uri) {
                got.add(uri.toString());
            }

            @Override
            public void onFailure() {
                got.add("failure");
            }
        });
        // Waits up to ten seconds for the first callback.
        AppRunner.runUntil(10000, () -> !got.isEmpty());
        // A second callback, such as a failure before the unpacked page's answer, comes within this
        AppRunner.run(1000);
        return got;
    }
}

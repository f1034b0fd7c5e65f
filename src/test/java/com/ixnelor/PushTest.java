/*
 * Exercises the app's settings, push message handling and self-update under Robolectric, with the
 * backend replacement from the backend package answering requests. Each test starts from
 * AppRunner.reset() and a cleared SignedArchives.progress. The tests drive activities and services
 * directly. They then read results from the shadowed notification manager, started intents, player
 * options and the backend's request log. The SignedArchives shadow replaces the package manager's
 * archive lookup so the update service's signature check sees real JAR signers, and signAppLike
 * gives the installed app those same signers so the check can match.
 */
package com.ixnelor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ApplicationPackageManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnelor.media.IjkVideoView;
import com.ixnelor.model.Stream;
import com.ixnelor.util.NotificationsService;
import com.ixnelor.util.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.CodeSigner;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings, push messages and the update download. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.SignedArchives.class)
public class PushTest {
    /**
     * The signed archive whose signers the installed app is given and whose bytes the downloaded
     * update must match exactly.
     */
    private static final File UPDATE = new File("stubs/backend/data/files/app.streamapp.example/update.apk");
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        AppRunner.reset();
        // progress is static and outlives a test, so it is cleared here;
        // anyOtherUpdateFileIsDropped reads a non-null value as proof that the archive check ran.
        SignedArchives.progress = null;
    }

    @Test
    public void settingsFromTheDrawerChangeTheNextPlayerAndMessage() throws Exception {
        Map<String, String> options = play("");
        // Defaults before any setting changes are mediacodec "0" and no user agent; the
        // overlay-format value is only compared before and after the pixel_format setting flips.
        assertEquals("909203026", options.get("overlay-format"));
        assertEquals("0", options.get("mediacodec"));
        assertNull(options.get("user_agent"));

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu5, 0);
        PreferenceActivity settings = (PreferenceActivity) AppRunner.openStarted();
        assertTrue(settings instanceof SettingsActivity);
        // The clicks below go by list position, so positions 0 to 2 must hold these three
        // checkboxes in this order and position 3 the user agent field.
        String[] keys = {"notifications", "hw_decode", "pixel_format"};
        boolean[] defaults = {true, false, false};
        for (int i = 0; i < keys.length; i++) {
            CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(keys[i]);
            assertEquals(keys[i], defaults[i], box.isChecked());
            // Clicking the row toggles the box through the preference's own click handling;
            // switching notifications off here is what makes the message delivered at the end post
            // nothing.
            settings.getListView().performItemClick(null, i, i);
            assertEquals(keys[i], !defaults[i], box.isChecked());
        }
        EditTextPreference ua = (EditTextPreference) settings.findPreference("ua");
        assertEquals("", ua.getText());
        settings.getListView().performItemClick(null, 3, 3);
        ua.getEditText().setText("MiTV/2.0");
        ((AlertDialog) ua.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's dismissal and the saved text settle before the next player reads the
        // settings.
        ShadowLooper.idleMainLooper();

        // A new player reads the changed settings: hardware decoding gives mediacodec "1", the
        // pixel format setting changes overlay-format, and the typed user agent is passed on.
        options = play("");
        assertEquals("842225234", options.get("overlay-format"));
        assertEquals("1", options.get("mediacodec"));
        assertEquals("MiTV/2.0", options.get("user_agent"));
        // A channel that gives its own user agent keeps it.
        assertEquals("Canal/1.0", play("User-Agent:Canal/1.0").get("user_agent"));

        // Notifications were switched off above, so a delivered message leaves the notification
        // manager empty.
        deliver("msg_1", "1");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aMessagePostsANotificationWhoseTapActsOnItsData() throws Exception {
        // The tracker's sentHits list shows which message data a tap acted on.
        Tracker tracker = ((AnalyticsApplication) app).getTracker();
        // A message with data alone has nothing to show
        Robolectric.buildService(NotificationsService.class, new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("msg_1", "1")).create().startCommand(0, 1);
        assertEquals(0, shadowOf(notifications).size());
        // Both messages post their notification at index 0; tapping it after msg_1 must act on
        // msg_1's data.
        deliver("msg_4", "1", "msg", "Sin abrir");
        deliver("msg_1", "1");
        tap(); // the last message's data, not the one of the notification it replaced
        assertEquals("Recibida 1", tracker.sentHits.get(tracker.sentHits.size() - 1).get("&ea"));
        // No activity beyond WelcomeActivity and MainActivity starts, since msg_1 carries no url.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        deliver("msg_4", "1", "title", "Aviso", "msg", "Nueva lista", "btn", "Abrir", "url", "http://lists.example/news.m3u");
        // The notification's title and text come from the message's own title and body ("Hola",
        // "Texto"), not from the "title" and "msg" data, which go to the dialog shown after the
        // tap.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals(R.drawable.logo, notification.getSmallIcon().getResId());
        assertEquals("Hola", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Texto", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        tap();
        // The dialog's message, title and button come from the data pairs, and its positive button
        // opens the data url.
        assertOpens(dialog("Nueva lista", "Aviso", "Abrir"), "http://lists.example/news.m3u");

        // No title: "Atención"; btn2 is the button too.
        AppRunner.launch(new Intent(app, WelcomeActivity.class).putExtra("msg_4", "1").putExtra("msg", "Otra")
                .putExtra("btn2", "Ver").putExtra("url", "http://lists.example/sports.m3u"));
        // Moves on to the activity WelcomeActivity started, as tap() does.
        AppRunner.openStarted();
        assertOpens(dialog("Otra", "Atención", "Ver"), "http://lists.example/sports.m3u");
    }

    @Test
    public void anUpdateSignedLikeTheAppIsDownloadedAndInstalled() throws Exception {
        // The installed app is given the archive's signers first, so the update service's
        // signature check can match.
        signAppLike(UPDATE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The init answer carries vc 7 with a token and a key; the test then expects MainActivity
        // to offer the update in a dialog.
        Backend.serve("app.streamapp.example/app/init/?6", 200, "{\"vc\":7,\"token\":\"t\",\"imdb\":\"k\"}");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits up to five seconds of run time for that dialog; accepting it starts the update
        // service, which update() then runs on this thread.
        assertTrue(AppRunner.runUntil(5000, () -> ShadowDialog.getLatestDialog() != null));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        update(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        assertEquals("https", AppRunner.sent("app.streamapp.example/update.apk").get(0).scheme());
        // progress is the notification captured when the service checked the archive, so the
        // download had reached 100% by then.
        assertEquals("Progreso: 100%", SignedArchives.progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(100, SignedArchives.progress.extras.getInt(Notification.EXTRA_PROGRESS));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        // Kept where no other app can write it
        assertEquals(app.getCacheDir(), file.getParentFile());
        // The saved copy must equal the signed archive byte for byte.
        assertArrayEquals(Files.readAllBytes(UPDATE.toPath()), Files.readAllBytes(file.toPath()));
        // The progress notification is gone once the install has started.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void anyOtherUpdateFileIsDropped() throws Exception {
        signAppLike(UPDATE);
        for (String url : new String[] {"http://app.tvstream.example/update.apk", "http://app.tvstream.example/foreign-update.apk"}) {
            SignedArchives.progress = null;
            update(new Intent(app, UpdateService.class).putExtra("url", url));
            // A non-null progress shows the service reached the archive check, so the rejection
            // comes from that check rather than from an earlier failure.
            assertNotNull(url, SignedArchives.progress);
            assertNull(url, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(url, 0, shadowOf(notifications).size());
        }
    }

    /**
     * Launches PlayerActivity with a streaming Stream whose headers argument is the given string,
     * and returns the options the player was given. The video view gets surfaces before the
     * options are read, and the private field mediaPlayer is read by reflection, so renaming that
     * field breaks this helper.
     */
    private Map<String, String> play(String headers) throws Exception {
        Activity player = AppRunner.launch(new Intent(app, PlayerActivity.class).putExtra("type", PlayerActivity.PlaybackType.STREAMING)
                .putExtra("playable", new Stream("1", "http://media-host.example/live/1.m3u8", "Canal Uno", "", "", headers, "", false, false)));
        AppRunner.createSurfaces(player.getWindow().getDecorView());
        Field field = IjkVideoView.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return ((IjkMediaPlayer) field.get(player.findViewById(R.id.videoView))).options;
    }

    /** Delivers a push message titled "Hola" with the body "Texto" and the data pairs. */
    private void deliver(String... data) {
        // The "from" extra and the title and body fields give this intent a notification part,
        // unlike the data-only intent sent in aMessagePostsANotificationWhoseTapActsOnItsData.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "1234")
                .putExtra(RemoteMessage.TITLE, "Hola").putExtra(RemoteMessage.BODY, "Texto");
        // data alternates key and value, so it must have an even length; an odd count throws on
        // the last key.
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(NotificationsService.class, intent).create().startCommand(0, 1);
    }

    /** Opens what the tap on the notification opens: WelcomeActivity, which opens MainActivity. */
    private void tap() throws Exception {
        // Sends the content intent of the notification at index 0, the only one these tests expect
        // to be showing.
        shadowOf(notifications).getNotification(0).contentIntent.send();
        assertTrue(AppRunner.openStarted() instanceof WelcomeActivity);
        assertTrue(AppRunner.openStarted() instanceof MainActivity);
    }

    /**
     * Finds the showing dialog whose message text equals message, checks its title and positive
     * button label, and returns it. Dismissed dialogs and those without a message view are passed
     * over, and when none matches the test fails.
     */
    private static android.support.v7.app.AlertDialog dialog(String message, String title, String button) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && text.getText().toString().equals(message)) {
                assertEquals(title, ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
                assertEquals(button, ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
                return (android.support.v7.app.AlertDialog) dialog;
            }
        }
        throw new AssertionError("no dialog " + message);
    }

    private static void assertOpens(android.support.v7.app.AlertDialog dialog, String url) {
        // Clicks the positive button and then idles, so the view intent and the dismissal take
        // effect before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertFalse(dialog.isShowing());
    }

    private void update(Intent intent) {
        // handleIntent runs the service's work synchronously on the test thread, so its results
        // can be read right after.
        Robolectric.buildIntentService(UpdateService.class, intent).create().handleIntent();
    }

    /** The installed app carries the signer of file, as a device knows it. */
    private void signAppLike(File file) throws Exception {
        // Writes the signers into the package info the shadow keeps for the app's own package.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = SignedArchives.signers(file);
    }

    /**
     * Robolectric's package parser reads an archive's package but not its JAR signature: this
     * takes the signers from the archive as a device does, and notes the notification shown when
     * the check runs.
     */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class SignedArchives extends ShadowApplicationPackageManager {
        /**
         * Shared by the shadow and the tests: set on each archive lookup and read after the update
         * runs.
         */
        static Notification progress;

        @Implementation
        @Override
        protected PackageInfo getPackageArchiveInfo(String path, int flags) {
            // Captured before the lookup, so it records what the user saw when the service checked
            // the archive.
            progress = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
            // The signatures flag is cleared for the parser, which does not read JAR signatures,
            // and the signatures are filled in below only when the caller asked for them.
            PackageInfo info = super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNATURES);
            if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0) {
                try {
                    // signers returns null if any entry is unsigned, which leaves the package info
                    // with no signatures.
                    info.signatures = signers(new File(path));
                } catch (Exception e) {
                    // Any failure while reading the signers makes the archive look unparsable,
                    // with a null result.
                    return null;
                }
            }
            return info;
        }

        /** The certificates that signed every entry, or null when an entry is unsigned. */
        static Signature[] signers(File file) throws Exception {
            List<Signature> signers = new ArrayList<>();
            try (JarFile jar = new JarFile(file)) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    // Directories have no content to sign, and META-INF holds the signature files
                    // themselves.
                    if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                        continue;
                    }
                    // JarFile verifies an entry and reports its signers only after its stream has
                    // been read to the end, so without this read getCodeSigners would be null.
                    jar.getInputStream(entry).readAllBytes();
                    if (entry.getCodeSigners() == null) {
                        return null;
                    }
                    for (CodeSigner signer : entry.getCodeSigners()) {
                        // Takes the first certificate of each signer's path, which is the signer's
                        // own. Equal encodings make equal Signatures, so contains drops
                        // duplicates: three entries signed by one key give a one-element array.
                        Signature signature = new Signature(signer.getSignerCertPath().getCertificates().get(0).getEncoded());
                        if (!signers.contains(signature)) {
                            signers.add(signature);
                        }
                    }
                }
            }
            // An archive with no content entries gives an empty array, not null.
            return signers.toArray(new Signature[0]);
        }
    }
}

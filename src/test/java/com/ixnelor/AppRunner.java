package com.ixnelor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnelor.database.DatabaseHelper;
import com.ixnelor.util.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as Android would: the main looper turns while the HTTP tasks
 * run in their own threads against the backend replacement, and started activities are opened.
 */
public final class AppRunner {

    private AppRunner() {
    }

    /**
     * Starts the backend replacement with its data as it ships, and drops what an earlier test of
     * this JVM left in the app's static state (Robolectric gives each test a new application).
     */
    public static void reset() throws Exception {
        Backend.start();
        Backend.reset();
        installProviders();
        DatabaseHelper.instance = null;
        MainActivity.adapter = null;
        AppSettings.state = AppSettings.AppState.INITIAL;
        AppSettings.pendingTarget = 0;
    }

    /** Creates the manifest's content providers, as Android does when the app starts. */
    public static void installProviders() throws Exception {
        for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.ixnelor", PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }

    /**
     * Turns the main looper, its clock going on with the real time, until done holds or the time
     * is up; says whether it held.
     */
    public static boolean runUntil(long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static void run(long millis) {
        runUntil(millis, () -> false);
    }

    /** Stores a playlist as ListsActivity does; returns its id. */
    public static String addList(String name, String url, boolean primary) {
        ContentValues values = new ContentValues();
        values.put("lista_nombre", name);
        values.put("lista_url", url);
        values.put("lista_primaria", primary ? 1 : 0);
        return String.valueOf(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).database.insert("listas", null, values));
    }

    /** Starts the app from its launcher; withGrid, waits until MainActivity shows its channels. */
    public static MainActivity startMain(boolean withGrid) {
        launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ixnelor"));
        MainActivity main = (MainActivity) openStarted();
        if (withGrid && !runUntil(8000, () -> MainActivity.adapter != null && MainActivity.adapter.getItemCount() > 0
                && main.progressBar.getVisibility() == View.GONE)) {
            throw new AssertionError("no channels shown");
        }
        run(100);
        return main;
    }

    /** Opens the activity the app started last, or returns null when it started none. */
    public static Activity openStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        return launch(intent);
    }

    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Gives each SurfaceView under view its surface, as the window system does once it shows. */
    public static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The requests the backend got for host+path (with its query). */
    public static List<Backend.Request> sent(String hostAndPath) {
        return Backend.requests().stream().filter(r -> (r.host() + r.path()).equals(hostAndPath)).collect(Collectors.toList());
    }

    /** Opens the toolbar's search and types text into it. */
    public static void search(Activity activity, String text) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
    }

    /** The texts shown on the activity and on its dialog, and the last toast. */
    public static String visibleTexts(Activity activity) {
        StringBuilder out = new StringBuilder(texts(activity.getWindow().getDecorView()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append("[dialog]\n").append(texts(dialog.getWindow().getDecorView()));
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

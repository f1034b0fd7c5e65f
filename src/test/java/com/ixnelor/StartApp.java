/*
 * Runs the app under Robolectric as a start command: it builds an intent from system properties,
 * launches it through AppRunner, follows any activities opened meanwhile, and reports on the last
 * one.
 */
package com.ixnelor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README), not a test: launches the manifest's launcher activity (or
 * -Dactivity=<class> with -Dextras=key=value,key:int=1,…) with the backend replacement running,
 * lets it load, prints the visible texts and writes a screenshot to -Dscreenshot
 * (target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRunner.reset();
        String name = System.getProperty("activity", "");
        // With no -Dactivity the package's launch intent is used; otherwise the named class in
        // com.ixnelor is started.
        Intent intent = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ixnelor")
                : new Intent().setComponent(new ComponentName("com.ixnelor", name));
        // Pairs without "=" are skipped, and only the first "=" splits, so a value may contain
        // more. A key ending in ":int" loses that suffix and its value is parsed, so "type:int=2"
        // puts the int 2 under "type"; a non-number there throws.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) {
                String key = pair.substring(0, pair.indexOf('='));
                String value = pair.substring(pair.indexOf('=') + 1);
                if (key.endsWith(":int")) {
                    intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }

        Activity activity = AppRunner.launch(intent);
        AppRunner.createSurfaces(activity.getWindow().getDecorView());
        // The wait (default 4000 ms) runs in five equal steps of 800 ms each. After each step a
        // newly opened activity replaces the current one and gets its surfaces, so the report is
        // about the last activity opened.
        for (int i = 0; i < 5; i++) {
            AppRunner.run(Long.getLong("wait", 4000) / 5);
            Activity next = AppRunner.openStarted();
            if (next != null) {
                activity = next;
                AppRunner.createSurfaces(activity.getWindow().getDecorView());
            }
        }

        System.out.println("== " + activity.getClass().getName() + "\n" + AppRunner.visibleTexts(activity));
        String file = System.getProperty("screenshot", "target/screenshot.png");
        AppRunner.screenshot(activity, file);
        System.out.println("== screenshot: " + file);
    }
}

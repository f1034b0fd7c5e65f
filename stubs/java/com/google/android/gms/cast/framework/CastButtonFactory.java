/*
 * Stand-in for the Cast framework's CastButtonFactory: makes a menu item the cast button. A click
 * connects the stand-in Cast device when no session is on, and disconnects it otherwise.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        final Context appContext = context.getApplicationContext();
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId + ".");
        }
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (CastContext.getSharedInstance(appContext).getSessionManager().getCurrentCastSession() == null) {
                    StandInCastDevice.connect(appContext);
                } else {
                    StandInCastDevice.disconnect(appContext);
                }
                return true;
            }
        });
        return item;
    }
}

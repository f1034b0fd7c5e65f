/*
 * Expanded Cast controller screen that adds a menu holding a Cast route button. Each time the
 * options menu is created, it requests an interstitial ad and shows the ad once it has loaded.
 */
package com.ixnelor.cast;

import android.view.Menu;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.ixnelor.R;

public class ExpandedControlsActivity extends ExpandedControllerActivity {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base class fills its own items first; the Cast menu is inflated after them, and the
        // route button is bound to media_route_menu_item.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.cast, menu);
        com.google.android.gms.cast.framework.CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);

        final InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.ad_cast));
        ad.setAdListener(new AdListener(){
            @Override
            public final void onAdLoaded() {
                // Shows the ad only if it reports itself loaded when the load callback fires.
                if (ad.isLoaded()) {
                    ad.show();
                }
            }
        });
        ad.loadAd(new AdRequest.Builder().build());

        // Returning true lets the menu be displayed.
        return true;
    }
}

package solvavel.frases.cristianas;

import android.app.Activity;
import android.widget.LinearLayout;

/** Stand-in for the ad network: there is none here, so the ad slot stays empty. */
public final class ContentAds {

    private ContentAds() {
    }

    public static void load(Activity activity, LinearLayout layout) {
    }
}

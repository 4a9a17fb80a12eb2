package solvavel.frases.cristianas;

import android.app.Activity;
import android.content.Intent;

/** How a photo is handed over to be set as the wallpaper. */
public final class SetAsHelper {

    private SetAsHelper() {
    }

    /**
     * True: the photo always goes through the "set as" chooser, which lets the user pick the app
     * and crop, rather than being written straight to the wallpaper.
     */
    public static boolean isChooserRequired() {
        return true;
    }

    /**
     * False: when no app takes the photo, setting it directly does what the user asked, while the
     * system picker would not show this photo.
     */
    public static boolean hasFallback() {
        return false;
    }

    /** Opens the system's wallpaper picker. */
    public static void runFallback(Activity activity) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
    }
}

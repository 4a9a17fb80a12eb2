package solvavel.frases.cristianas;

import android.content.res.Resources;

public final class DeviceFeatures {

    private DeviceFeatures() {
    }

    /** Whether this device has no wallpaper service, as the system's own configuration says. */
    public static boolean isWallpaperDisabled() {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("config_enableWallpaperService", "bool", "android");
        return id != 0 && !system.getBoolean(id);
    }
}

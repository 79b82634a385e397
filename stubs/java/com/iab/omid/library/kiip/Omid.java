// Stand-in for the OM (Open Measurement) SDK's entry point: version and activation.
package com.iab.omid.library.kiip;

import android.content.Context;

public final class Omid {
    public static final String VERSION = "0.0.0-standin";
    public static boolean activated;

    public static String getVersion() {
        return VERSION;
    }

    public static boolean activateWithOmidApiVersion(String version, Context context) {
        if (!VERSION.equals(version)) return false;
        activated = true;
        return true;
    }
}

// Stand-in for the OM (Open Measurement) SDK's entry point: version and activation.
package c.d.a.a.b;

import android.content.Context;

public final class a_2 {
    public static final String VERSION = "0.0.0-standin";
    public static boolean activated;

    public static String a() {
        return VERSION;
    }

    public static boolean a(String version, Context context) {
        if (!VERSION.equals(version)) return false;
        activated = true;
        return true;
    }
}

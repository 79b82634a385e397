// Stand-in for the Kiip SDK's resource ids: the OM SDK script, a raw resource of the app.
package me.kiip.sdk;

public final class d_2 {
    public static final int omsdk_v1 = com.privera.google.free.valorcmd.R.raw.omsdk_v1;
}

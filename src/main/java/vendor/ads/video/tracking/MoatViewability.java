package vendor.ads.video.tracking;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import c.d.a.a.b.a_2;
import c.d.a.a.b.d.b_2;
import c.d.a.a.b.d.c_2;
import c.d.a.a.b.d.d_2;
import c.d.a.a.b.d.f;
import c.d.a.a.b.d.g;
import c.d.a.a.b.d.h;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

final public class MoatViewability {
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static b_2 createVideoTracker(Context context, String unitId, boolean overlay) throws MalformedURLException {
        // This throws RuntimeException if the SDK versions are incompatible with this context.
        checkVersion(context);
        // With overlay set, the second owner is NONE. Otherwise both owners are NATIVE.
        c_2 config = c_2.a(f.NATIVE, overlay ? f.NONE: f.NATIVE, false);
        // The version string here is fixed, whereas createWebViewTracker takes it from a_2.a().
        g library = g.a("Kiipme", "3.1.0");
        String omidJs = OmidScriptLoader.readOmidScript(context);

        List<h> verification = buildVerifications();
        d_2 ctx = d_2.a(library, omidJs, verification, unitId);
        return b_2.a(config, ctx);
    }

    /**
     * This builds a single verification script entry. A malformed URL would throw before the entry
     * is built.
     */
    private static List<h> buildVerifications() throws MalformedURLException {
        String vendorKey = "moat.com-kiipomidvideo481865962883";
        URL verificationUrl = verificationUrl();
        String parameters = "{\"moatClientLevel1\":\"CAMPAIGN_NAME\",\"moatClientLevel2\":\"CAMPAIGN_ID\",\"moatClientLevel3\":\"ASSET_ID\",\"moatClientSlicer1\":\"PLATFORM\",\"moatClientSlicer2\":\"APPLICATION_NAME\",\"zMoatNetwork\":\"Kiip_Network\"}";
        h script = h.a(vendorKey, verificationUrl, parameters);
        return Collections.singletonList(script);
    }

    private static URL verificationUrl() throws MalformedURLException {
        return new URL("https://z.moatads.com/kiipomidvideo481865962883/moatvideo.js");
    }

    private static void checkVersion(Context context) {
        if(!a_2.a(a_2.a(), context.getApplicationContext()))
            throw new RuntimeException("Versions are incompatible");
    }

    public static b_2 createWebViewTracker(Context context, WebView webView, String unitId, boolean overlay) {
        checkVersion(context);
        c_2 config = c_2.a(f.NATIVE, overlay ? f.NONE: f.NATIVE, false);
        g library = g.a("Kiipme", a_2.a());

        d_2 ctx = d_2.a(library, webView, unitId);
        b_2 tracker = b_2.a(config, ctx);
        // The web view is passed to the tracker right after it is created and before it is
        // returned.
        tracker.a(webView);
        return tracker;
    }
}

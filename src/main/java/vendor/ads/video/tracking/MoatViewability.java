/*
 * Builds Open Measurement (Omid) ad sessions for viewability tracking, one kind for natively
 * rendered video and one for WebView content. Each path first activates Omid through checkVersion,
 * then builds an AdSessionConfiguration and a Partner, wraps them in a context and creates the
 * session. The video path also loads the Omid script through OmidScriptLoader and attaches one
 * verification script resource, built from a fixed vendor key, URL and parameter JSON.
 */
package vendor.ads.video.tracking;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.iab.omid.library.kiip.Omid;
import com.iab.omid.library.kiip.adsession.AdSession;
import com.iab.omid.library.kiip.adsession.AdSessionConfiguration;
import com.iab.omid.library.kiip.adsession.AdSessionContext;
import com.iab.omid.library.kiip.adsession.Owner;
import com.iab.omid.library.kiip.adsession.Partner;
import com.iab.omid.library.kiip.adsession.VerificationScriptResource;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

final public class MoatViewability {
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static AdSession createVideoTracker(Context context, String unitId, boolean overlay) throws MalformedURLException {
        // Must run before any session object is built, since Omid has to be active; an
        // incompatible version throws here and no session is created.
        checkVersion(context);
        AdSessionConfiguration config = AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, overlay ? Owner.NONE: Owner.NATIVE, false);
        // The version string here is fixed, whereas createWebViewTracker takes it from Omid.getVersion().
        Partner library = Partner.createPartner("Kiipme", "3.1.0");
        String omidJs = OmidScriptLoader.readOmidScript(context);

        // A MalformedURLException from the URL literal passes up through here, which is why this
        // method declares it.
        List<VerificationScriptResource> verification = buildVerifications();
        AdSessionContext ctx = AdSessionContext.createNativeAdSessionContext(library, omidJs, verification, unitId);
        return AdSession.createAdSession(config, ctx);
    }

    private static List<VerificationScriptResource> buildVerifications() throws MalformedURLException {
        String vendorKey = "moat.com-kiipomidvideo481865962883";
        URL verificationUrl = verificationUrl();
        String parameters = "{\"moatClientLevel1\":\"CAMPAIGN_NAME\",\"moatClientLevel2\":\"CAMPAIGN_ID\",\"moatClientLevel3\":\"ASSET_ID\",\"moatClientSlicer1\":\"PLATFORM\",\"moatClientSlicer2\":\"APPLICATION_NAME\",\"zMoatNetwork\":\"Kiip_Network\"}";
        VerificationScriptResource script = VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, verificationUrl, parameters);
        // Each video session gets exactly one verification script.
        return Collections.singletonList(script);
    }

    private static URL verificationUrl() throws MalformedURLException {
        return new URL("https://z.moatads.com/kiipomidvideo481865962883/moatvideo.js");
    }

    private static void checkVersion(Context context) {
        // Activates with Omid's own reported version and the application context; a false result
        // becomes an unchecked RuntimeException.
        if(!Omid.activateWithOmidApiVersion(Omid.getVersion(), context.getApplicationContext()))
            throw new RuntimeException("Versions are incompatible");
    }

    public static AdSession createWebViewTracker(Context context, WebView webView, String unitId, boolean overlay) {
        checkVersion(context);
        AdSessionConfiguration config = AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, overlay ? Owner.NONE: Owner.NATIVE, false);
        Partner library = Partner.createPartner("Kiipme", Omid.getVersion());

        // The HTML context takes the WebView itself, with no script or verification list, and
        // unitId as its last argument.
        AdSessionContext ctx = AdSessionContext.createHtmlAdSessionContext(library, webView, unitId);
        AdSession tracker = AdSession.createAdSession(config, ctx);
        // The WebView is registered as the ad view before the session is returned; start is not
        // called here.
        tracker.registerAdView(webView);
        return tracker;
    }
}

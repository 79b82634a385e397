// Stand-in for the OM SDK's ad session context (native with a script, or a web view).
package com.iab.omid.library.kiip.adsession;

import android.webkit.WebView;

import java.util.List;

/**
 * Keeps null arguments, where the OM SDK throws IllegalArgumentException on a null partner,
 * script, verification list or web view.
 */
public final class AdSessionContext {
    public final Partner partner;
    public final String script;
    public final List<VerificationScriptResource> verifications;
    public final WebView webView;
    public final String customReferenceData;

    private AdSessionContext(Partner partner, String script, List<VerificationScriptResource> verifications, WebView webView, String customReferenceData) {
        this.partner = partner;
        this.script = script;
        this.verifications = verifications;
        this.webView = webView;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String script, List<VerificationScriptResource> verifications, String customReferenceData) {
        return new AdSessionContext(partner, script, verifications, null, customReferenceData);
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String customReferenceData) {
        return new AdSessionContext(partner, null, null, webView, customReferenceData);
    }
}

// Stand-in for the OM SDK's ad session context (native with a script, or a web view).
package c.d.a.a.b.d;

import android.webkit.WebView;

import java.util.List;

public final class d_2 {
    public final g partner;
    public final String script;
    public final List<h> verifications;
    public final WebView webView;
    public final String customReferenceData;

    private d_2(g partner, String script, List<h> verifications, WebView webView, String customReferenceData) {
        this.partner = partner;
        this.script = script;
        this.verifications = verifications;
        this.webView = webView;
        this.customReferenceData = customReferenceData;
    }

    public static d_2 a(g partner, String script, List<h> verifications, String customReferenceData) {
        return new d_2(partner, script, verifications, null, customReferenceData);
    }

    public static d_2 a(g partner, WebView webView, String customReferenceData) {
        return new d_2(partner, null, null, webView, customReferenceData);
    }
}

// Stand-in for the OM SDK's verification script resource.
package c.d.a.a.b.d;

import java.net.URL;

public final class h {
    public final String vendorKey;
    public final URL url;
    public final String parameters;

    private h(String vendorKey, URL url, String parameters) {
        this.vendorKey = vendorKey;
        this.url = url;
        this.parameters = parameters;
    }

    public static h a(String vendorKey, URL url, String parameters) {
        return new h(vendorKey, url, parameters);
    }
}

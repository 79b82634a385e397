// Stand-in for the OM SDK's ad session.
package c.d.a.a.b.d;

import android.view.View;

public final class b_2 {
    public final c_2 configuration;
    public final d_2 context;
    public View adView;

    private b_2(c_2 configuration, d_2 context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static b_2 a(c_2 configuration, d_2 context) {
        return new b_2(configuration, context);
    }

    public void a(View view) {
        adView = view;
    }
}

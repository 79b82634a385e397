/*
 * Loads the bundled Omid JavaScript from a raw resource into a UTF-8 string for the native video
 * session context.
 */
package vendor.ads.video.tracking;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

import me.kiip.sdk.R;

public class OmidScriptLoader {
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String readOmidScript(Context context) {
        Resources res = context.getResources();
        try (InputStream is = res.openRawResource(R.raw.omsdk_v1)) {
            // The buffer is sized from available() and filled by a single read; the string is
            // built from len, the count actually read.
            byte[] b = new byte[is.available()];
            int len = is.read(b);
            return new String(b, 0, len, "UTF-8");
        } catch (IOException e) {
            // Wrapping the exception as unchecked lets callers skip declaring IOException;
            // try-with-resources closes the stream either way.
            throw new UnsupportedOperationException("Yikes, omid resource not found",  e);
        }
    }
}

/*
 * Checked exception type whose constructor hands its message to Exception.
 */
package vendor.ads.video.common;

public class KiipException extends Exception {
    public KiipException(int code, String message, String data) {
        super(message);
    }
}

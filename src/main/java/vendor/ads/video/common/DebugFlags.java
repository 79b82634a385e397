/*
 * Global switch that gates debug logging, such as OrientationTracker's sensor messages.
 */
package vendor.ads.video.common;

public class DebugFlags {
    public static boolean debug = false;
}

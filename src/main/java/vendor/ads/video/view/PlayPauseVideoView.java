/*
 * VideoView that tells an optional PlayPauseListener when playback starts or pauses and when the
 * view becomes GONE. It reports pausing and backward seeking as allowed and forward seeking as
 * not.
 */
package vendor.ads.video.view;

import android.content.Context;
import android.view.View;
import android.widget.VideoView;

public class PlayPauseVideoView extends VideoView {

    public interface PlayPauseListener {
        void onPause();
        void onPlay();

        void onHidden();
    }

    public PlayPauseVideoView(final Context context) {
        super(context);
    }


    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(visibility == View.GONE) {
            if(playPauseListener != null)
                this.playPauseListener.onHidden();
        }
    }

    private PlayPauseListener playPauseListener;
    public void setPlayPauseListener(PlayPauseListener playPauseListener) {
        this.playPauseListener = playPauseListener;
    }

    @Override
    public void start() {
        // The listener is called after the superclass has acted, and only if one is set.
        super.start();
        if(playPauseListener != null)
            playPauseListener.onPlay();
    }

    @Override
    public void pause() {
        super.pause();

        if(playPauseListener != null)
            playPauseListener.onPause();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        // Media controls that check this will not offer forward seeking.
        return false;
    }
}

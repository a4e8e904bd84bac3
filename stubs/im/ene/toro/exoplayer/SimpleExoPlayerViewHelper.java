// Stand-in for Toro's SimpleExoPlayerViewHelper (im.ene.toro.exoplayer), see
// im/ene/toro/widget/Container.java: plays the Uri in the player's view through the framework's
// media player (SimpleExoPlayerView is a VideoView here) and reports where it stands.
package im.ene.toro.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public class SimpleExoPlayerViewHelper {
    private final SimpleExoPlayerView playerView;
    private final Uri uri;

    public SimpleExoPlayerViewHelper(Container container, ToroPlayer player, Uri uri) {
        this.playerView = (SimpleExoPlayerView) player.getPlayerView();
        this.uri = uri;
    }

    public void initialize(PlaybackInfo playbackInfo) {
        playerView.setVideoURI(uri);
        if (playbackInfo != null) playerView.seekTo((int) playbackInfo.getResumePosition());
    }

    public void play() {
        playerView.start();
    }

    public void pause() {
        playerView.pause();
    }

    public boolean isPlaying() {
        return playerView.isPlaying();
    }

    public void release() {
        playerView.stopPlayback();
    }

    public PlaybackInfo getLatestPlaybackInfo() {
        return new PlaybackInfo(playerView.getCurrentPosition());
    }

    /** The framework's player needs nothing while the list scrolls. */
    public void onContainerScrollStateChange(int newState) {
    }
}

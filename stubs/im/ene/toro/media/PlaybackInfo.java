// Stand-in for Toro's PlaybackInfo (im.ene.toro.media), see im/ene/toro/widget/Container.java:
// where playback stands, in milliseconds.
package im.ene.toro.media;

public class PlaybackInfo {
    private final long resumePosition;

    public PlaybackInfo() {
        this(0);
    }

    public PlaybackInfo(long resumePosition) {
        this.resumePosition = resumePosition;
    }

    public long getResumePosition() {
        return resumePosition;
    }
}

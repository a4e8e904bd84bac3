/*
 * Stand-in for ExoPlayer's SimpleExoPlayerView (com.google.android.exoplayer2.ui), which is not
 * served. It is the framework's own VideoView, which plays through Android's media player; the
 * Toro helper stand-in (im.ene.toro.exoplayer.SimpleExoPlayerViewHelper) plays into it.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class SimpleExoPlayerView extends VideoView {
    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

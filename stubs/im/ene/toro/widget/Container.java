/*
 * Stand-in for Toro's Container (im.ene.toro.widget); Toro is not served. A small replacement: a
 * RecyclerView that, after each layout and when scrolling stops, initialises and plays the first
 * attached ToroPlayer (by player order) that wants to play and pauses the others, and releases a
 * player whose view is recycled.
 */
package im.ene.toro.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.ene.toro.ToroPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Container extends RecyclerView {
    private final Set<ToroPlayer> initialized = new HashSet<>();
    private final Runnable dispatchPlayback = new Runnable() {
        @Override
        public void run() {
            dispatchPlayback();
        }
    };

    public Container(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRecyclerListener(new RecyclerListener() {
            @Override
            public void onViewRecycled(@NonNull ViewHolder holder) {
                if (holder instanceof ToroPlayer && initialized.remove(holder)) {
                    ((ToroPlayer) holder).release();
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        removeCallbacks(dispatchPlayback);
        post(dispatchPlayback);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        for (ToroPlayer player : attachedPlayers()) {
            player.onContainerScrollStateChange(this, state);
        }
        if (state == SCROLL_STATE_IDLE) dispatchPlayback();
    }

    private List<ToroPlayer> attachedPlayers() {
        List<ToroPlayer> players = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolder(getChildAt(i));
            if (holder instanceof ToroPlayer) players.add((ToroPlayer) holder);
        }
        Collections.sort(players, new Comparator<ToroPlayer>() {
            @Override
            public int compare(ToroPlayer a, ToroPlayer b) {
                return Integer.compare(a.getPlayerOrder(), b.getPlayerOrder());
            }
        });
        return players;
    }

    /**
     * The first attached player, by order, that wants to play is always the one chosen here, while
     * Toro's Container asks a PlayerSelector, which callers can replace.
     */
    private void dispatchPlayback() {
        ToroPlayer chosen = null;
        for (ToroPlayer player : attachedPlayers()) {
            if (chosen == null && player.wantsToPlay()) {
                chosen = player;
                if (initialized.add(player)) player.initialize(this, player.getCurrentPlaybackInfo());
                if (!player.isPlaying()) player.play();
            } else if (player.isPlaying()) {
                player.pause();
            }
        }
    }
}

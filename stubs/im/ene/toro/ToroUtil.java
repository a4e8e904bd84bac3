// Stand-in for Toro's ToroUtil (im.ene.toro), see im/ene/toro/widget/Container.java.
package im.ene.toro;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

public final class ToroUtil {
    private ToroUtil() {
    }

    /** The share of the player's view, from 0 to 1, that is visible inside the parent view. */
    public static float visibleAreaOffset(ToroPlayer player, ViewParent parent) {
        View playerView = player.getPlayerView();
        float area = (float) playerView.getWidth() * playerView.getHeight();
        Rect playerRect = new Rect();
        Rect parentRect = new Rect();
        if (area <= 0 || !(parent instanceof View) || !playerView.getGlobalVisibleRect(playerRect)
                || !((View) parent).getGlobalVisibleRect(parentRect) || !playerRect.intersect(parentRect)) {
            return 0;
        }
        return playerRect.width() * playerRect.height() / area;
    }
}

package app.resources;

import com.dallevex.booster.game_booster_mobile.R;

/**
 * Attribute arrays the layout classes read, as aapt builds them from src/main/res.
 */
public final class Styleables {
    // gravity, anchor, anchorGravity, behavior, dodgeInsetEdges, insetEdge, keyline, in this order.
    public static final int[] COORDINATOR_LAYOUT_PARAMS = R.styleable.CoordinatorLayout_Layout;

    private Styleables() {
    }
}

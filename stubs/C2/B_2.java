/*
 * Stand-in for the view offset helper of the material library, which the served AAR keeps
 * package-private: the view (c) and the top (a) and left (b) it was laid out at, the base that
 * ViewOffsetBehavior measures offsets from.
 */
package C2;

import android.view.View;

public final class B_2 {
    public int a;
    public int b;
    public final View c;

    public B_2(View view) {
        this.c = view;
    }
}

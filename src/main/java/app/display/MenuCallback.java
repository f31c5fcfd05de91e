package app.display;

import android.os.Bundle;

/**
 * Gives the display mode it stands for as a Bundle.
 */
public interface MenuCallback {
    Bundle notifyResult();
}

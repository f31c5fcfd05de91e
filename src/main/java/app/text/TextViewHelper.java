package app.text;

import android.widget.TextView;

/**
 * Helper state kept beside one TextView.
 */
public final class TextViewHelper {
    public final TextView textView;

    public TextViewHelper(TextView textView) {
        this.textView = textView;
    }
}

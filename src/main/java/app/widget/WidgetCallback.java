package app.widget;

/**
 * Notices a widget sends that need no answer: a panel closed, a panel selected, a text emptied.
 */
public interface WidgetCallback {
    void onPanelClosedEmpty(int i);

    void onPanelSelectedEmpty(int i);

    void onStringEmpty(String string);
}

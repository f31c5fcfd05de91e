package app.view;

/**
 * A party that adds to a host's menu; the host keeps its providers and tells them when the menu
 * is prepared.
 */
public interface MenuEntryProvider {
}

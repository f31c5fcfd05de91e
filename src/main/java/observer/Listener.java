package observer;

/**
 * Watches one log upload; when an UploadTask has one, its saved record carries no tag.
 */
public interface Listener {
}

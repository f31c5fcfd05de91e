package app.feedback.util;

/**
 * The state AppUtils.setViewTag keeps on a view as a tag; nothing reads a member of it.
 */
public final class BoosterState {
}

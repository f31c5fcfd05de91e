package anim;

/**
 * The transform an AppUtils subclass is handed in applyTransform with its two values; AppUtils
 * itself reads no member of it.
 */
public abstract class ViewTransform {
}

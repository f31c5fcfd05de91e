package app.coordinator;

/**
 * What an AppUtils subclass accepts in accept(Element); AppUtils itself reads no member of it.
 */
public class Element {
}

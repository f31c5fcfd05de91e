package format;

/**
 * String building as compiled string templates do it.
 */
public final class StringFormatter {
    private StringFormatter() {
    }

    public static String appendAndBuild(StringBuilder builder, String separator, String value) {
        return builder.append(separator).append(value).toString();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    // join("a: ", " > b: ", 5, 3) gives "a: 5 > b: 3".
    public static String join(String prefix, String middle, int first, int second) {
        return prefix + first + middle + second;
    }
}

// Stand-in for the maker's promotion/xmlparser library: joins URL parts (used for the config URLs).
package format;

public final class PathBuilder {
    private PathBuilder() {
    }

    public static String build(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}

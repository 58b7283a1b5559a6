// Stand-in for the maker's promotion/xmlparser library: appends a folder and a file name to a URL.
package util;

public final class PathJoiner {
    private PathJoiner() {
    }

    public static String join(StringBuilder builder, String dir, String file) {
        return builder.append(dir).append(file).toString();
    }
}

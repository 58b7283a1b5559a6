package util;

/** String helpers of the app. */
public final class StringHelper {
    private StringHelper() {
    }

    /** A new builder starting with text. */
    public static StringBuilder createBuilder(String text) {
        return new StringBuilder(text);
    }
}

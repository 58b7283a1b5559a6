package util;

/** String helpers of the app. */
public final class StringHelper {
    private StringHelper() {
    }

    /** A new builder starting with text. */
    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }
}

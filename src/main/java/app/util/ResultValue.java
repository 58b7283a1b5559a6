package app.util;

/** The value a result task or loader produced. */
public class ResultValue {
    public final Object value;

    public ResultValue(Object value) {
        this.value = value;
    }
}

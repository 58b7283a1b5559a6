package listener;

/** The editor's handle for the stroke panel. */
public interface StrokeCallback {
}

package host;

/** The editor's handle for the ratio panel. */
public interface RadioSession {
}

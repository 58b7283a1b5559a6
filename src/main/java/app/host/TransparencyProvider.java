package app.host;

/** The editor's handle for the opacity panel. */
public interface TransparencyProvider {
}

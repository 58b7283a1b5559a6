package locales;

/** Where display names come from: the device's language (DEFAULT). */
public enum LocaleSource {
    DEFAULT
}

package theme

/** The night-mode bits of the configuration the home screen started in (Configuration.UI_MODE_NIGHT_*). */
object ThemeState {
    @JvmField
    var nightMode = 0
}

package common

/**
 * The time of the last tap on the debounced OK button.
 */
object ClickRecord {
    @JvmField var lastClickTime = 0L
}

package ui

/** When the last limit toast showed (ms), so that it shows at most once in 500 ms. */
object ToastLimiter {
    var lastShowTime = 0L
}

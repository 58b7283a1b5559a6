package callback

/** The owner of an InputDialog: onInput gets the text confirmed, if validate accepts it. */
interface InputListener {
    fun validate(text: String): Boolean

    fun onInput(text: String)
}

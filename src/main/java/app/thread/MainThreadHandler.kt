/*
 * Builds an asynchronous Handler on a given Looper and keeps a coroutine dispatcher made from one
 * on the main looper. createMainHandler picks its route by API level. From API 28 it calls the
 * createAsync factory. Below that it tries a hidden constructor, with a plain Handler as the last
 * fallback.
 */
package app.thread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainThreadHandler {

    fun createMainHandler(mainLooper: Looper): Handler {
        if (Build.VERSION.SDK_INT >= 28) {
            val factoryMethod = Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java
            )
            return factoryMethod.invoke(
                null,
                mainLooper
            ) as Handler
        } else {
            try {
                val constructor: Constructor<Handler> = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java, Boolean::class.java
                )
                return constructor.newInstance(mainLooper, null, true)
            } catch (ignored: NoSuchMethodException) {
                // Hidden constructor absent. Fall back to non-async constructor.
            }
            return Handler(mainLooper)
        }
    }

    /**
     * Any exception from createMainHandler, such as a failed reflective call, leaves
     * mainDispatcher null instead of failing object initialization.
     */
    private val mainDispatcher: HandlerDispatcher? = runCatching {
        createMainHandler(Looper.getMainLooper()).asCoroutineDispatcher()
    }.getOrNull()

    @Volatile
    private var choreographer: Choreographer? = null
}

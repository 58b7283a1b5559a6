package app.util

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class AppCoroutineScope : CoroutineScope {
    /**
     * A getter, so each read makes a new SupervisorJob instead of keeping one context.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob().plus(Dispatchers.Default).plus(CoroutineName("AppCoroutineScope"))
}

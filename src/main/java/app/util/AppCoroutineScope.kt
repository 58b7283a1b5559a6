package app.util

import coroutines.ScopeDispatchers
import coroutines.ScopeElement
import kotlinx.coroutines.CoroutineScope
import shared.AppContext
import kotlin.coroutines.CoroutineContext

class AppCoroutineScope : CoroutineScope {
    /**
     * A getter, so each read calls AppContext.newContext() again instead of keeping one context.
     */
    override val coroutineContext: CoroutineContext
        get() = AppContext.newContext().plus(ScopeDispatchers.dispatcher).plus(ScopeElement())
}

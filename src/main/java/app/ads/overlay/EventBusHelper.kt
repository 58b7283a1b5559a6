package app.ads.overlay

import org.greenrobot.eventbus.EventBus

/**
 * Registers subscribers on the default EventBus. The picker registers a fragment from two lifecycle
 * callbacks, so registering twice (or unregistering what is not registered) does nothing.
 */
object EventBusHelper {
    fun register(subscriber: Any) {
        val bus = EventBus.getDefault()
        if (!bus.isRegistered(subscriber)) bus.register(subscriber)
    }

    fun unregister(subscriber: Any) {
        val bus = EventBus.getDefault()
        if (bus.isRegistered(subscriber)) bus.unregister(subscriber)
    }
}

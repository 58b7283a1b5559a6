/*
 * Holds an EventBus Logger and MainThreadSupport pair, plus a static default AndroidComponents
 * created once at class load. The static block looks up android.os.Looper reflectively and
 * requires a non-null main looper. This lets the class load off Android, where defaultInstance
 * stays null.
 */
package app.eventbus;

import org.greenrobot.eventbus.Logger;
import org.greenrobot.eventbus.MainThreadSupport;

import java.lang.reflect.InvocationTargetException;

import org.greenrobot.eventbus.android.AndroidComponents;
import org.greenrobot.eventbus.android.AndroidComponentsImpl;


public abstract class EventBusHolder {

    public static final AndroidComponents defaultInstance;

    static {
        // The Android implementation is only created when a main looper is present
        boolean isAndroid = false;
        try {
            Class<?> looper = Class.forName("android.os.Looper");
            isAndroid = looper.getDeclaredMethod("getMainLooper").invoke(null) != null;
        } catch (ClassNotFoundException ignored) {
        } catch (NoSuchMethodException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (InvocationTargetException ignored) {
        }
        AndroidComponents instance = null;
        if (isAndroid) {
            try {
                // Any failure while constructing the implementation is swallowed, leaving
                // defaultInstance null instead of failing class initialization.
                instance = (AndroidComponents) AndroidComponentsImpl.class.getConstructor().newInstance();
            } catch (Throwable ignored) {
            }
        }
        defaultInstance = instance;
    }

    public final MainThreadSupport executor;
    public final Logger config;

    public EventBusHolder(Logger config, MainThreadSupport executor) {
        this.config = config;
        this.executor = executor;
    }
}

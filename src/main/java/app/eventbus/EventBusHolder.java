package app.eventbus;

import app.shared.BusExecutor;
import app.shared.DefaultBusConfig;

import java.lang.reflect.InvocationTargetException;

import org.greenrobot.eventbus.android.AndroidComponentsImpl;

import app.buscore.BusConfig;

/**
 * Chooses the Android implementation once, when the class is initialized.
 */
public abstract class EventBusHolder {

    public static final EventBusHolder defaultInstance;

    static {
        // The Android implementation is only created when a main looper is present
        boolean isAndroid = false;
        // Looper is reached by reflection so this class still loads where android.os.Looper does
        // not exist. Any failure leaves isAndroid false.
        try {
            Class<?> looper = Class.forName("android.os.Looper");
            isAndroid = looper.getDeclaredMethod("getMainLooper").invoke(null) != null;
        } catch (ClassNotFoundException ignored) {
        } catch (NoSuchMethodException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (InvocationTargetException ignored) {
        }
        EventBusHolder instance = null;
        if (isAndroid) {
            try {
                // Any Throwable here, including a failed cast, leaves the instance null.
                instance = (EventBusHolder) AndroidComponentsImpl.class.getConstructor().newInstance();
            } catch (Throwable ignored) {
            }
        }
        // This stays null off Android or when construction fails, so readers must handle null.
        defaultInstance = instance;
    }

    public final BusExecutor executor;
    public final BusConfig config;

    public EventBusHolder(DefaultBusConfig config, BusExecutor executor) {
        this.config = config;
        this.executor = executor;
    }
}

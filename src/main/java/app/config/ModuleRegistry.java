package app.config;

import app.ads.overlay.r_2;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import u3.l_2;
import u3.v_2;

public final class ModuleRegistry {
    public final q.b_2<n4.l_2, v_2<?, ?, ?>> registry = new q.b_2<>();
    public final AtomicReference<n4.l_2> pendingModule = new AtomicReference<>();
    /**
     * Built once when the class loads: every type slot is Object, and it holds exactly one inner
     * entry whose list is empty.
     */
    public static final v_2<?, ?, ?> EMPTY_CONFIG;

    static {
        EMPTY_CONFIG = new v_2<>(
                Object.class,
                Object.class,
                Object.class,
                Collections.singletonList(new l_2<>(
                        Object.class,
                        Object.class,
                        Object.class,
                        Collections.emptyList(),
                        new r_2(),
                        null)),
                null);
    }
}

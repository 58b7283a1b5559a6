/*
 * Holds an ArrayMap from Glide MultiClassKey to LoadPath and an AtomicReference for a single key,
 * both empty on creation, alongside one shared EMPTY_CONFIG load path.
 */
package app.config;

import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.util.MultiClassKey;

import androidx.collection.ArrayMap;

public final class ModuleRegistry {
    public final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> registry = new ArrayMap<>();
    public final AtomicReference<MultiClassKey> pendingModule = new AtomicReference<>();
    public static final LoadPath<?, ?, ?> EMPTY_CONFIG;

    static {
        // EMPTY_CONFIG is built once per class load. It uses Object for every type, and its only
        // DecodePath has no decoders and a UnitTranscoder, so one fixed instance can be compared
        // by identity.
        EMPTY_CONFIG = new LoadPath<>(
                Object.class,
                Object.class,
                Object.class,
                Collections.singletonList(new DecodePath<>(
                        Object.class,
                        Object.class,
                        Object.class,
                        Collections.emptyList(),
                        new UnitTranscoder(),
                        null)),
                null);
    }
}

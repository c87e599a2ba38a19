// Stand-in for LoadSir's LoadSir: the registry of load-state callbacks, one per callback class.
// A builder from beginBuilder() writes straight into the default registry (the app adds its
// callbacks without calling commit(), and they must still be registered); commit() just confirms.
// build() returns a snapshot copy of the registry.
package com.kingja.loadsir.core;

import com.kingja.loadsir.callback.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoadSir {
    private static final LoadSir DEFAULT = new LoadSir();

    private final Map<Class<? extends Callback>, Callback> callbacks = new LinkedHashMap<>();
    private Class<? extends Callback> defaultCallback;

    private LoadSir() {
    }

    public static LoadSir getDefault() {
        return DEFAULT;
    }

    public static Builder beginBuilder() {
        return new Builder(DEFAULT);
    }

    private synchronized void put(Callback callback) {
        callbacks.put(callback.getClass(), callback);
    }

    /** Registered callbacks in the order first added; a later one of the same class replaces it. */
    public synchronized List<Callback> getCallbacks() {
        return Collections.unmodifiableList(new ArrayList<>(callbacks.values()));
    }

    /** The registered callback of exactly this class, or null. */
    public synchronized Callback getCallback(Class<? extends Callback> type) {
        return callbacks.get(type);
    }

    public Class<? extends Callback> getDefaultCallback() {
        return defaultCallback;
    }

    public static class Builder {
        private final LoadSir target;

        Builder(LoadSir target) {
            this.target = target;
        }

        public Builder addCallback(Callback callback) {
            target.put(callback);
            return this;
        }

        public Builder setDefaultCallback(Class<? extends Callback> callback) {
            target.defaultCallback = callback;
            return this;
        }

        /** Confirms the registration (the callbacks are already in the default registry). */
        public void commit() {
        }

        /** A snapshot copy of the registry. */
        public LoadSir build() {
            LoadSir copy = new LoadSir();
            synchronized (target) {
                copy.callbacks.putAll(target.callbacks);
            }
            copy.defaultCallback = target.defaultCallback;
            return copy;
        }
    }
}

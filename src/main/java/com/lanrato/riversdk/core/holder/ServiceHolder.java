/*
 * Lazily creates one process-wide ServiceHolder, which owns a single ConfigStore that is built
 * with the holder and returned by getConfigStore.
 */
package com.lanrato.riversdk.core.holder;

import com.lanrato.riversdk.core.config.ConfigStore;

public class ServiceHolder {

    private static volatile ServiceHolder instance = null;

    private final ConfigStore configStore = new ConfigStore();

    private ServiceHolder() {

    }

    /**
     * Double-checked locking: the volatile field lets later callers skip the lock, and the second
     * null check stops two threads that both passed the first check from each building an
     * instance.
     */
    public static ServiceHolder getInstance() {
        if (null == instance) {
            synchronized (ServiceHolder.class) {
                if (null == instance) {
                    instance = new ServiceHolder();
                }
            }
        }

        return instance;
    }

    public ConfigStore getConfigStore() {
        return configStore;
    }

}

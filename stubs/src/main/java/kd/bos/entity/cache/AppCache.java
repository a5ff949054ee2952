// Stand-in for the host's kd.bos.entity.cache.AppCache: one in-memory cache per application.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application caches by name.
 */
public final class AppCache {
    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    private AppCache() {
    }

    public static IAppCache get(String appId) {
        return CACHES.computeIfAbsent(appId, key -> new IAppCache() {
            private final Map<String, String> values = new ConcurrentHashMap<>();

            @Override
            public void put(String key, String value) {
                values.put(key, value);
            }

            @Override
            public String get(String key) {
                return values.get(key);
            }

            @Override
            public void remove(String key) {
                values.remove(key);
            }
        });
    }
}

// Stand-in for the host's kd.bos.entity.cache.IAppCache.
package kd.bos.entity.cache;

/**
 * An application-wide cache of strings.
 */
public interface IAppCache {
    void put(String key, String value);

    String get(String key);

    /**
     * The value as the type asked for; the cache holds text.
     */
    default <T> T get(String key, Class<T> type) {
        return type.cast(get(key));
    }

    void remove(String key);
}

// Stand-in for the host's kd.bos.entity.cache.IAppCache.
package kd.bos.entity.cache;

/**
 * An application-wide cache of strings.
 */
public interface IAppCache {
    void put(String key, String value);

    String get(String key);

    void remove(String key);
}

// Stand-in for the HR base layer's kd.hr.hbp.common.cache.IHRAppCache.
package kd.hr.hbp.common.cache;

/**
 * An application-wide cache of objects.
 */
public interface IHRAppCache {
    void put(String key, Object value);

    <T> T get(String key, Class<T> type);

    void remove(String key);
}

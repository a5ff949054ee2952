// Stand-in for the host's kd.bos.cache.CacheFactory: the platform's caches.
package kd.bos.cache;

/**
 * Hands out the common caches; the temporary file cache keeps files in the file service.
 */
public final class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();
    private final TempFileCache tempFileCache = new TempFileCache();

    private CacheFactory() {
    }

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }
}

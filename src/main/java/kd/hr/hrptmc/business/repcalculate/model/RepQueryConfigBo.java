package kd.hr.hrptmc.business.repcalculate.model;

/**
 * How a report's query keeps computed rows: whether in the page cache and in batches of what
 * size.
 */
public class RepQueryConfigBo {

    private boolean enableCache;
    /**
     * Primitive fields: an unset config reads as caching off with size 0.
     */
    private int cacheSize;

    public boolean isEnableCache() {
        return enableCache;
    }

    public void setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }
}

// Stand-in for the host's kd.bos.mvc.cache.PageCache: the page cache of the open form with that page id.
package kd.bos.mvc.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IPageCache;
import standin.FormView;
import standin.Forms;

/**
 * The cache of a page reached by its id: the open form's own page cache, or a map kept for a page
 * id no open form has.
 */
public class PageCache implements IPageCache {
    private static final Map<String, Map<String, String>> DETACHED = new ConcurrentHashMap<>();

    private final String pageId;

    public PageCache(String pageId) {
        this.pageId = pageId;
    }

    private IPageCache target() {
        for (FormView view : Forms.openForms()) {
            if (pageId != null && pageId.equals(view.getPageId())) {
                return view.getPageCache();
            }
        }
        return null;
    }

    private Map<String, String> detached() {
        return DETACHED.computeIfAbsent(String.valueOf(pageId), key -> new ConcurrentHashMap<>());
    }

    @Override
    public String get(String key) {
        IPageCache target = target();
        return target != null ? target.get(key) : detached().get(key);
    }

    @Override
    public void put(String key, String value) {
        IPageCache target = target();
        if (target != null) {
            target.put(key, value);
        } else if (value == null) {
            detached().remove(key);
        } else {
            detached().put(key, value);
        }
    }

    @Override
    public void remove(String key) {
        IPageCache target = target();
        if (target != null) {
            target.remove(key);
        } else {
            detached().remove(key);
        }
    }
}

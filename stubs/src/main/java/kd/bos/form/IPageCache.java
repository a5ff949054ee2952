// Stand-in for the host's kd.bos.form.IPageCache: a page's own cache of strings.
package kd.bos.form;

/**
 * Strings a form keeps between requests.
 */
public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}

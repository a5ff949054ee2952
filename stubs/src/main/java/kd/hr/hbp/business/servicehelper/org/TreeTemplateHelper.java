// Stand-in for the HR base layer's kd.hr.hbp.business.servicehelper.org.TreeTemplateHelper.
package kd.hr.hbp.business.servicehelper.org;

import kd.bos.form.IPageCache;

/**
 * What an org tree keeps in its page: the root's id and the long number of each org of the
 * structure ("root!parent!org"), which the tree builds again once they are removed.
 */
public final class TreeTemplateHelper {
    public static final String ROOT = "treeRootId";

    public static final String STRUCT_LONG_NUMBER = "treeStructLongNumber";

    /**
     * The org the user clicked, whose branch the list shows.
     */
    public static final String FOCUS_ORG = "treeFocusOrgId";

    private TreeTemplateHelper() {
    }

    public static void removeRootAndStructLongNumberCache(IPageCache pageCache) {
        pageCache.remove(ROOT);
        pageCache.remove(STRUCT_LONG_NUMBER);
    }
}

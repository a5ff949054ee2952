// Stand-in for the host's kd.bos.metadata.form.container.TabPageAp: a tab page's definition.
package kd.bos.metadata.form.container;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

/**
 * A tab page to add at run time, known by its key.
 */
public class TabPageAp {
    private String key;

    /**
     * Not kept: the stand-in knows a page by its key.
     */
    public void setId(String id) {
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Not kept: the stand-in draws no captions.
     */
    public void setName(LocaleString name) {
    }

    /**
     * The page as a control.
     */
    public Control createControl() {
        Control page = new Control();
        page.setKey(key);
        return page;
    }
}

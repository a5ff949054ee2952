// Stand-in for the host's kd.bos.mvc.SessionManager: the open views of this session.
package kd.bos.mvc;

import kd.bos.form.IFormView;
import standin.FormView;
import standin.Forms;

/**
 * The current session, which finds open views by page id.
 */
public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /**
     * The open view with that page id, or null.
     */
    public IFormView getView(String pageId) {
        for (FormView view : Forms.openForms()) {
            if (pageId.equals(view.getPageId())) {
                return view;
            }
        }
        return null;
    }
}

// Stand-in for the host's kd.bos.mvc.SessionManager: the open pages of the session.
package kd.bos.mvc;

import kd.bos.form.IFormView;
import standin.FormView;
import standin.Forms;

/**
 * Finds the session's open pages by page id.
 */
public final class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    private SessionManager() {
    }

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /**
     * The open page of that id, or null.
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

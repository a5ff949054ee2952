// Stand-in for the host's form service: opens forms, runs their operations, keeps what they showed.
package standin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.FormOperate;

/**
 * The open forms, the current one, and the lines the forms recorded since they were last taken.
 */
public final class Forms {
    private static final List<FormView> OPEN = new ArrayList<>();
    private static final List<String> RECORDED = new ArrayList<>();
    private static FormView current;
    private static int pageSequence;

    private Forms() {
    }

    /**
     * Opens a form as the child of parent (null for a top-level form) and makes it current.
     */
    public static synchronized FormView open(FormShowParameter parameter, FormView parent) {
        parameter.setPageId(parameter.getFormId() + "-" + (++pageSequence));
        if (parent != null) {
            parameter.setParentPageId(parent.getPageId());
        }
        FormView view = new FormView(parameter, Metadata.form(parameter.getFormId()), parent);
        OPEN.add(view);
        current = view;
        view.record("opened");
        view.open();
        return view;
    }

    static synchronized void closed(FormView view) {
        OPEN.remove(view);
        if (current == view) {
            current = view.getParentView() instanceof FormView ? (FormView) view.getParentView()
                    : OPEN.isEmpty() ? null : OPEN.get(OPEN.size() - 1);
        }
    }

    /**
     * Runs what an operation does beyond its plug-ins' events.
     */
    static OperationResult execute(FormView view, FormOperate operate) {
        OperationResult result = new OperationResult();
        if ("close".equals(operate.getType())) {
            view.close();
        }
        return result;
    }

    public static synchronized List<FormView> openForms() {
        return new ArrayList<>(OPEN);
    }

    public static synchronized FormView current() {
        return current;
    }

    /**
     * Makes the open form of that id current.
     */
    public static synchronized FormView switchTo(String formId) {
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            if (OPEN.get(i).getFormShowParameter().getFormId().equals(formId)) {
                current = OPEN.get(i);
                return current;
            }
        }
        throw new IllegalArgumentException("no open form " + formId);
    }

    static synchronized void record(String line) {
        RECORDED.add(line);
    }

    /**
     * The lines recorded since the last call.
     */
    public static synchronized List<String> take() {
        List<String> lines = new ArrayList<>(RECORDED);
        RECORDED.clear();
        return lines;
    }
}

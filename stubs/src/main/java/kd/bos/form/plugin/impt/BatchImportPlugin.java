// Stand-in for the host's kd.bos.form.plugin.impt.BatchImportPlugin: an import run as steps.
package kd.bos.form.plugin.impt;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import kd.bos.context.RequestContext;

/**
 * An import whose steps ("resolveExcel", "importData") each run on the thread that takes them,
 * so parsing and importing go on at once.
 */
public abstract class BatchImportPlugin implements Runnable {
    protected ImportContext ctx;
    private final ConcurrentLinkedQueue<String> steps = new ConcurrentLinkedQueue<>();

    public void setContext(RequestContext requestContext, ImportContext ctx, List<String> steps) {
        this.ctx = ctx;
        this.steps.clear();
        this.steps.addAll(steps);
    }

    /**
     * Runs the next step not yet taken.
     */
    @Override
    public void run() {
        String step = steps.poll();
        if ("resolveExcel".equals(step)) {
            resolveExcel();
        } else if ("importData".equals(step)) {
            importData();
        }
    }

    protected void resolveExcel() {
    }

    protected void importData() {
    }
}

// Stand-in for the host's kd.bos.form.plugin.impt.ImportDataTask.
package kd.bos.form.plugin.impt;

/**
 * Names the cache entries of an import.
 */
public final class ImportDataTask {
    private ImportDataTask() {
    }

    /**
     * The key of an import of a form's data started from a page.
     */
    public static String getCacheKey(String billFormId, String pageId) {
        return "IMPT_" + billFormId + "_" + pageId;
    }
}

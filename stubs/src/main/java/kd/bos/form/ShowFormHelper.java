// Stand-in for the host's kd.bos.form.ShowFormHelper.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

/**
 * Builds the parameters of common forms.
 */
public final class ShowFormHelper {
    private ShowFormHelper() {
    }

    /**
     * The list of an entity's records, shown in the host's lookup list.
     */
    public static ListShowParameter createShowListForm(String entityNumber, boolean multiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(entityNumber);
        return parameter;
    }
}

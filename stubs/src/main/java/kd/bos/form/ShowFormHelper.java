// Stand-in for the host's kd.bos.form.ShowFormHelper: builds the parameters of a list form.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

/**
 * Makes show parameters for common forms.
 */
public class ShowFormHelper {
    /**
     * The parameters of the entity's lookup list, single or multiple selection.
     */
    public static ListShowParameter createShowListForm(String entityNumber, boolean isMultiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(entityNumber);
        parameter.setMultiSelect(isMultiSelect);
        return parameter;
    }
}

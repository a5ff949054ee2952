// Stand-in for the host's kd.bos.form.ShowFormHelper.
package kd.bos.form;

import kd.bos.list.ListShowParameter;
import standin.Metadata;

/**
 * Builds the parameters of common forms.
 */
public final class ShowFormHelper {
    private ShowFormHelper() {
    }

    /**
     * A list of the records of an entity: the list form of that id when there is one, else the
     * host's lookup list of the entity.
     */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        if (Metadata.resource("forms/" + formId + ".json") != null) {
            parameter.setFormId(formId);
        } else {
            parameter.setFormId("bos_listf7");
            parameter.setBillFormId(formId);
        }
        parameter.setMultiSelect(isMultiSelect);
        return parameter;
    }
}

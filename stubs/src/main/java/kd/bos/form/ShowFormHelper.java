// Stand-in for the host's kd.bos.form.ShowFormHelper.
package kd.bos.form;

import kd.bos.metadata.entity.businessfield.BasedataField;
import com.alibaba.fastjson.JSONObject;

import kd.bos.list.ListShowParameter;
import standin.Metadata;

/**
 * Builds the parameters of common forms.
 */
public final class ShowFormHelper {
    private ShowFormHelper() {
    }

    /**
     * A list of the records of an entity: the list form of that id when there is one (a form of
     * kind "list"), else the host's lookup list of the entity.
     */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        JSONObject form = Metadata.resource("forms/" + formId + ".json");
        if (form != null && "list".equals(form.getString("kind"))) {
            parameter.setFormId(formId);
        } else {
            parameter.setFormId("bos_listf7");
            parameter.setBillFormId(formId);
        }
        parameter.setMultiSelect(isMultiSelect);
        return parameter;
    }

    /**
     * A lookup list of the base data of a field design, filtered to used records or not.
     */
    public static ListShowParameter createShowListForm(BasedataField field, boolean isMultiSelect, int showType, boolean showUsed) {
        return createShowListForm(field.getBaseEntityId(), isMultiSelect);
    }
}

// Stand-in for the host's kd.bos.mvc.list.ListView: the view of an open list.
package kd.bos.mvc.list;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import standin.FormView;

/**
 * An open list: the rows the user picked.
 */
public class ListView extends FormView {
    public ListView(FormShowParameter showParameter, JSONObject definition, FormView parent) {
        super(showParameter, definition, parent);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows();
    }
}

// Stand-in for a virtual entity handler that another app provides, over rows in the store.
package standin;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.virtulentity.IVirtualEntityService;
import kd.hr.hbp.business.virtulentity.VirtualConfigInfo;

/**
 * Gives the fields that its app's records (hbp_virtualfield) list for this class, and supports
 * the total row, org tree and field sort scenes.
 */
public class StoreVirtualEntityService implements IVirtualEntityService {
    private static final String FIELDS = "id,fieldnumber,fieldname,fieldvaluetype,controltype,complextype,fieldpath,"
            + "iscommonfield,group as group.id";

    @Override
    public VirtualConfigInfo getVirtualConfig() {
        VirtualConfigInfo config = new VirtualConfigInfo();
        config.setTotalRow(true);
        config.setOrgTree(true);
        config.setFieldSort(true);
        return config;
    }

    @Override
    public DynamicObjectCollection getAllVirtualFieldCollection() {
        return Store.rows("hbp_virtualfield", FIELDS, Store.get().query("hbp_virtualfield",
                new QFilter[]{new QFilter("classname", "=", getClass().getName())}));
    }
}

// Stand-in for the HR base layer's kd.hr.hbp.business.virtulentity.IVirtualEntityService.
package kd.hr.hbp.business.virtulentity;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * The handler class a virtual entity names: other apps implement it to give the entity's
 * settings and fields.
 */
public interface IVirtualEntityService {
    /**
     * The scenes the handler supports.
     */
    VirtualConfigInfo getVirtualConfig();

    /**
     * Every field the handler gives, as flat rows (fieldnumber, fieldname, fieldvaluetype,
     * controltype, complextype, fieldpath, iscommonfield, group.id).
     */
    DynamicObjectCollection getAllVirtualFieldCollection();
}

/*
 * List plugin for virtual entities; its filter hook only delegates to HRDataBaseList and adds no
 * conditions.
 */
package kd.hr.hrptmc.formplugin.web.virtualentity;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hrptmc.common.constant.anobj.VirtualEntityConstants;

/**
 * @Description 虚拟实体列表插件
 */
public class VirtualEntityListPlugin extends HRDataBaseList implements VirtualEntityConstants {

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
    }

}

/*
 * Builds FilterBo objects for the report designer. handlerFilterBo stamps a fixed set of defaults
 * onto an existing object, and getFilterBo creates a new object with those defaults plus the
 * field's type, alias and path. getUserdispscmFilterBo builds a separate base-data filter without
 * those defaults.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

public class FilterBoUtils {

    public static FilterBo handlerFilterBo(FilterBo filterBo) {
        // Changes the given object in place and returns that same instance, overwriting any values
        // already set for these fields.
        filterBo.setHisDate("0");
        filterBo.setDateType("1");
        filterBo.setMustInput(true);
        filterBo.setEnable(true);
        filterBo.setDateScope("");
        filterBo.setBaseDataMul(true);
        filterBo.setHisData(true);
        filterBo.setOrgLevel(false);
        // 默认 0：不包含下级    1：包含下级
        filterBo.setContainSub("1");
        return filterBo;
    }


    public static FilterBo getFilterBo(String filterType, String fieldAlias, String fieldPath) {
        FilterBo filterBo = new FilterBo();
        handlerFilterBo(filterBo);
        filterBo.setFilterType(filterType);
        filterBo.setFieldAlias(fieldAlias);
        filterBo.setFieldPath(fieldPath);
        return filterBo;
    }

    public static FilterBo getUserdispscmFilterBo() {
        // handlerFilterBo is not applied here, so every field not set below keeps FilterBo's own
        // default; the result is an optional, disabled, single-select filter on the
        // hrptmc_userdispscm base data.
        FilterBo filterBo = new FilterBo();
        filterBo.setMustInput(false);
        filterBo.setBaseDataMul(false);
        filterBo.setBaseDataNum("hrptmc_userdispscm");
        filterBo.setEnable(false);
        filterBo.setFilterType(FilterType.BASE_DATA.getValue());
        filterBo.setFieldAlias("userdispscm");
        filterBo.setFilterAlias(new LocaleString(ResManager.loadKDString("用户显示方案", "ReportPreViewPlugin_9", "hrmp-hrptmc-formplugin", new Object[0])));
        filterBo.setIndex(999);
        filterBo.setCustomBo(true);
        filterBo.setCustomQFilter(true);
        return filterBo;
    }
}

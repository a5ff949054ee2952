/*
 * Gives report form plugins one shared layer over the report page cache and the page's custom
 * controls. Each cache method delegates to the ReportCacheService from getRptCacheService. Each
 * control method looks up a control on the plugin from getPlugin and hands it data. Implementers
 * supply only these two accessors, and every other method here is default behaviour built on them.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;

/**
 * 分析报表插件common的服务接口
 */
public interface IReportService extends ReportManageConstants {

    AbstractFormPlugin getPlugin();

    ReportCacheService getRptCacheService();

    /**
     * Calls the three-argument form with a null default, so a missing key yields null.
     */
    default <T> T getPageCache(String key, Class<?> valueType) {
        return getPageCache(key, valueType, null);
    }

    default <T> T getPageCache(String key, Class<?> valueType, T defaultValue) {
        return getRptCacheService().getPageCache(key, valueType, defaultValue);
    }

    /**
     * Returns the raw cached string without any type conversion, unlike the typed overloads.
     */
    default String getPageCache(String key) {
        return getRptCacheService().getPageCache(key);
    }

    /**
     * 页面缓存数据到分析缓存
     *
     * @param key   缓存key
     * @param value 缓存value
     */
    default void putPageCache(String key, Object value) {
        getRptCacheService().putPageCache(key, value);
    }

    /**
     * 页面缓存数据到分析缓存
     * 专门处理 ReportManageConfigInfo 中的字段到页面缓存
     *
     * @param reportManageConfigInfo 报表对象配置信息
     */
    default void putPageCache(ReportManageConfigInfo reportManageConfigInfo) {
        // The analysis object and work sheet entries are always written. The keys below are
        // written only when the config has content for them, so an older cached value under those
        // keys survives when the new config leaves them empty.
        putPageCache("anObjDetailInfo", reportManageConfigInfo.getAssignObj());
        putPageCache("workRptInfo", reportManageConfigInfo.getWorkRpt());
        if (StringUtils.isNotEmpty(reportManageConfigInfo.getDataFilter())) {
            putPageCache("dataFilterCondition", reportManageConfigInfo.getDataFilter());
        }
        if (!CollectionUtils.isEmpty(reportManageConfigInfo.getDrillingDrl())) {
            putPageCache("drillingDrl", reportManageConfigInfo.getDrillingDrl());
        }
        if (!CollectionUtils.isEmpty(reportManageConfigInfo.getFilter())) {
            putPageCache("filter", reportManageConfigInfo.getFilter());
        }
        if (null != reportManageConfigInfo.getVirtualConfigInfo()) {
            putPageCache("virtualConfigInfo", reportManageConfigInfo.getVirtualConfigInfo());
        }
    }

    default void removePageCache(String key) {
        getRptCacheService().removePageCache(key);
    }

    default void invokeControl(Object data) {
        // The control must exist on the plugin's form and be a CustomControl, or the cast fails;
        // the same holds for the two methods below.
        CustomControl customControl = (CustomControl) getPlugin().getControl("customcontrolap");
        customControl.setData(data);
    }

    default void invokeSchemeControl(Object data) {
        CustomControl customControl = (CustomControl) getPlugin().getControl("schemecontrolap");
        customControl.setData(data);
    }

    /**
     * 向F7选择控件传递数据
     *
     * @param data 控件数据
     */
    default void invokeSelectF7Control(Object data) {
        CustomControl customControl = (CustomControl) getPlugin().getControl("SelectF7Ap");
        customControl.setData(data);
    }
}

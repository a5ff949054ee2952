/*
 * Stores report design state in the form plugin's page cache as JSON strings, and splits a full
 * report manage config into separate entries (assigned object, work reports, data filter,
 * drilling, filter, virtual config) when it is written. Reads of "reportManageConfigInfo" and
 * "closeReportManageConfigInfo" rebuild the config from those entries rather than reading a stored
 * value. "reportConfigInfo" and "rowAndColumnCfgInfo" are virtual keys: reads and writes both go
 * through the cached "workRptInfo" list and act on entries whose show flag is true. If the plugin
 * has no page cache, writes are dropped and plain reads return an empty string.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.virtulentity.VirtualConfigInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

/**
 * 报表缓存操作
 */
public class ReportCacheService implements ReportManageConstants {
    /**
     * Set as the id of a rebuilt config only when it is non-null and non-zero.
     */
    private Long rptManageId; // 报表管理ID
    /**
     * Its page cache backs every read and write here, and it may return null.
     */
    private AbstractFormPlugin plugin;

    public ReportCacheService(Long rptManageId, AbstractFormPlugin plugin) {
        this.rptManageId = rptManageId;
        this.plugin = plugin;
    }

    /**
     * 移除pageCache里的数据
     */
    public void removePageCache(String key) {
        if (null != this.plugin.getPageCache()) {
            this.plugin.getPageCache().remove(key);
        }
    }

    /**
     * 带返回对象获取缓存, { List<AnObjDetailInfo> anObjDetailInfoList = (List<AnObjDetailInfo>) getPageCache("anObjDetailInfoList",
     * AnObjDetailInfo.class); } 。
     */
    @SuppressWarnings("unchecked")
    private <T> T getPageCache(String key, Class<?> valueType) {
        // Passes a null default, so a missing or empty entry yields null.
        return (T) this.getPageCache(key, valueType, null);
    }

    /**
     * 带返回对象获取缓存,指定默认值, { List<AnObjDetailInfo> anObjDetailInfoList = (List<AnObjDetailInfo>) getPageCache("anObjDetailInfoList",
     * AnObjDetailInfo.class, null); } 。
     */
    @SuppressWarnings("unchecked")
    public <T> T getPageCache(String key, Class<?> valueType, T defaultValue) {
        // Goes through the String overload, so virtual keys work here too.
        // "reportManageConfigInfo" is rebuilt, serialized and then parsed back into valueType.
        String value = this.getPageCache(key);
        if (StringUtils.isNotEmpty(value)) {
            // These two keys hold JSON arrays, so they are parsed as a list of valueType, and the
            // caller must pass the element type. Every other key is parsed as a single object.
            if ("workRptInfo".equals(key) || "filter".equals(key)) {
                return (T) SerializationUtils.fromJsonStringToList(value, valueType);
            }
            return (T) SerializationUtils.fromJsonString(value, valueType);
        }
        // Also returned when the plugin has no page cache, because the String overload then gives
        // an empty string.
        return defaultValue;
    }

    /**
     * 获取缓存
     */
    public String getPageCache(String key) {
        if ("reportManageConfigInfo".equals(key)) {
            // Full config rebuilt from the split entries, including the assigned object.
            return SerializationUtils.toJsonString(this.getReportManageNoDetail());
        }

        if ("closeReportManageConfigInfo".equals(key)) {
            // Rebuilt without the assigned object, and the drilling info on its report config is
            // cleared before serializing.
            ReportManageConfigInfo closeReportManageConfigInfo = this.getReportManageNoAssignObj();
            closeReportManageConfigInfo.getReportConfig().setDrillingInfo(null);
            return SerializationUtils.toJsonString(closeReportManageConfigInfo);
        }

        if ("reportConfigInfo".equals(key)) {
            // Only the first work report flagged as shown supplies the result.
            List<WorkRptInfo> workRptInfoList = this.getPageCache("workRptInfo", WorkRptInfo.class);
            if (!CollectionUtils.isEmpty(workRptInfoList)) {
                for (WorkRptInfo workRptInfo : workRptInfoList) {
                    if (workRptInfo.getShow()) {
                        return SerializationUtils.toJsonString(workRptInfo.getReportConfig());
                    }
                }
            }
            // Used when the list is null or empty, or no entry is shown, so callers always get an
            // object rather than null.
            return SerializationUtils.toJsonString(new ReportConfigInfo());
        }

        if ("rowAndColumnCfgInfo".equals(key)) {
            List<WorkRptInfo> workRptInfoList = this.getPageCache("workRptInfo", WorkRptInfo.class);
            if (!CollectionUtils.isEmpty(workRptInfoList)) {
                for (WorkRptInfo workRptInfo : workRptInfoList) {
                    if (workRptInfo.getShow()) {
                        // Rows and columns of the first shown work report, wrapped in one object.
                        return SerializationUtils.toJsonString(new ReportHeadRowAndColCfgInfo(workRptInfo.getRows(), workRptInfo.getColumns()));
                    }
                }
            }
            return SerializationUtils.toJsonString(new ReportHeadRowAndColCfgInfo());
        }

        // Plain keys read straight from the cache. A missing cache gives an empty string, while a
        // missing key gives whatever the cache returns.
        if (null == this.plugin.getPageCache()) {
            return "";
        }
        return this.plugin.getPageCache().get(key);
    }

    /**
     * 放入数据缓存池
     */
    public void putPageCache(String key, Object value) {
        // The key must be non-null because equals is called on it.
        if (key.equals("reportManageConfigInfo")) {
            ReportManageConfigInfo reportManageConfigInfo;
            // Accepts either a JSON string or a ReportManageConfigInfo object.
            if (value instanceof String) {
                reportManageConfigInfo = SerializationUtils.fromJsonString((String) value, ReportManageConfigInfo.class);
            } else {
                reportManageConfigInfo = (ReportManageConfigInfo) value;
            }
            // The combined key itself is never written. Its parts go to separate entries that the
            // getters later reassemble.
            this.putPluginCache("anObjDetailInfo", reportManageConfigInfo.getAssignObj());

            this.putPluginCache("workRptInfo", reportManageConfigInfo.getWorkRpt());
            // Optional parts that are empty or null are skipped, so any entry cached earlier under
            // that key keeps its old value.
            if (StringUtils.isNotEmpty(reportManageConfigInfo.getDataFilter())) {
                this.putPluginCache("dataFilterCondition", reportManageConfigInfo.getDataFilter());
            }
            if (!CollectionUtils.isEmpty(reportManageConfigInfo.getDrillingDrl())) {
                this.putPluginCache("drillingDrl", reportManageConfigInfo.getDrillingDrl());
            }
            if (!CollectionUtils.isEmpty(reportManageConfigInfo.getFilter())) {
                this.putPluginCache("filter", reportManageConfigInfo.getFilter());
            }
            if (null != reportManageConfigInfo.getVirtualConfigInfo()) {
                this.putPluginCache("virtualConfigInfo", reportManageConfigInfo.getVirtualConfigInfo());
            }

        } else if (key.equals("oriReportManageConfigInfo")) {
            ReportManageConfigInfo reportManageConfigInfo;
            if (value instanceof String) {
                // The JSON round trip in the else branch gives a separate copy. Clearing the
                // assigned object below therefore does not touch the caller's object.
                reportManageConfigInfo = SerializationUtils.fromJsonString((String) value, ReportManageConfigInfo.class);
            } else {
                reportManageConfigInfo = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(value), ReportManageConfigInfo.class);
            }
            reportManageConfigInfo.setAssignObj(null);
            this.putPluginCache(key, reportManageConfigInfo);

        } else if ("reportConfigInfo".equals(key)) {
            // Unlike the getter, which reads only the first shown entry, this loop replaces the
            // config on every shown entry. The value is parsed again for each entry, so no two
            // entries share an instance.
            List<WorkRptInfo> workRptInfoList = this.getPageCache("workRptInfo", WorkRptInfo.class);
            if (!CollectionUtils.isEmpty(workRptInfoList)) {
                for (WorkRptInfo workRptInfo : workRptInfoList) {
                    if (workRptInfo.getShow()) {
                        ReportConfigInfo reportConfigInfo;
                        if (value instanceof String) {
                            reportConfigInfo = SerializationUtils.fromJsonString((String) value, ReportConfigInfo.class);
                        } else {
                            reportConfigInfo = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(value), ReportConfigInfo.class);
                        }
                        workRptInfo.setReportConfig(reportConfigInfo);
                    }
                }
            }
            // The list is written back even when it is null or empty.
            this.putPluginCache("workRptInfo", workRptInfoList);

        } else if ("rowAndColumnCfgInfo".equals(key)) {
            // Same pattern as above, but only rows and columns of each shown work report are
            // replaced.
            List<WorkRptInfo> workRptInfoList = this.getPageCache("workRptInfo", WorkRptInfo.class);
            if (!CollectionUtils.isEmpty(workRptInfoList)) {
                for (WorkRptInfo workRptInfo : workRptInfoList) {
                    if (workRptInfo.getShow()) {
                        ReportHeadRowAndColCfgInfo rowAndColCfgInfo;
                        if (value instanceof String) {
                            rowAndColCfgInfo = SerializationUtils.fromJsonString((String) value, ReportHeadRowAndColCfgInfo.class);
                        } else {
                            rowAndColCfgInfo = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(value),
                                ReportHeadRowAndColCfgInfo.class);
                        }
                        workRptInfo.setRows(rowAndColCfgInfo.getRows());
                        workRptInfo.setColumns(rowAndColCfgInfo.getColumns());
                    }
                }
            }
            this.putPluginCache("workRptInfo", workRptInfoList);

        } else {
            // Any other key is stored under its own name.
            this.putPluginCache(key, value);
        }
    }

    /**
     * 缓存插件缓存
     */
    private void putPluginCache(String key, Object value) {
        // With no page cache the write is silently dropped.
        if (null == this.plugin.getPageCache()) {
            return;
        }

        // Strings are stored raw so that an already-serialized value is not quoted a second time.
        // Other values are serialized to JSON.
        if (value instanceof String) {
            this.plugin.getPageCache().put(key, (String) value);
        } else {
            this.plugin.getPageCache().put(key, SerializationUtils.toJsonString(value));
        }
    }

    /**
     * 获取报表实体信息
     */
    private ReportManageConfigInfo getReportManageNoDetail() {
        ReportManageConfigInfo reportManageConfigInfo = this.getReportManageNoAssignObj();
        // Adds the assigned object, which the close variant leaves out.
        reportManageConfigInfo.setAssignObj(this.getPageCache("anObjDetailInfo", AnObjDetailInfo.class));

        return reportManageConfigInfo;
    }

    /**
     * 获取缓存数据集合
     */
    private ReportManageConfigInfo getReportManageNoAssignObj() {
        ReportManageConfigInfo reportManageConfigInfo = new ReportManageConfigInfo();
        // An id of 0 is treated the same as no id.
        if (this.rptManageId != null && this.rptManageId != 0) {
            reportManageConfigInfo.setId(this.rptManageId);
        }

        // 分栏配置
        List<WorkRptInfo> workRptInfoList = this.getPageCache("workRptInfo", WorkRptInfo.class);
        reportManageConfigInfo.setWorkRpt(workRptInfoList);

        // 数据权限配置
        String dataFilterCondition = this.getPageCache("dataFilterCondition");
        if (HRStringUtils.isNotEmpty(dataFilterCondition)) {
            reportManageConfigInfo.setDataFilter(dataFilterCondition);
        }
        // 穿透配置
        String drillingDrlStr = this.getPageCache("drillingDrl");
        if (HRStringUtils.isNotEmpty(drillingDrlStr)) {
            // Parsed into an untyped Map.
            Map drillingDrlMap = SerializationUtils.fromJsonString(drillingDrlStr, Map.class);
            reportManageConfigInfo.setDrillingDrl(drillingDrlMap);
        }
        // 默认过滤条件
        String filterStr = this.getPageCache("filter");
        if (HRStringUtils.isNotEmpty(filterStr)) {
            // Stored as a JSON array, so it is parsed as a list of FilterBo.
            List<FilterBo> filterList = SerializationUtils.fromJsonStringToList(filterStr, FilterBo.class);
            reportManageConfigInfo.setFilter(filterList);
        }

        // 虚拟实体查询信息
        String virtualCfgStr = this.getPageCache("virtualConfigInfo");
        if (HRStringUtils.isNotEmpty(virtualCfgStr)) {
            VirtualConfigInfo virtualConfigInfo = SerializationUtils.fromJsonString(virtualCfgStr, VirtualConfigInfo.class);
            reportManageConfigInfo.setVirtualConfigInfo(virtualConfigInfo);
        }
        return reportManageConfigInfo;
    }
}

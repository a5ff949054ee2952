/*
 * Backs a dimension-mapping form opened from a report page. On creation it reads a JSON DimMapBo
 * from the show parameters, fills the header fields and one entry row per dimension, and offers
 * the preset index's parameters as combo options. Parameter metadata (required parameters, and a
 * parameter-number-to-type map) is kept in the parent view's page cache under keys ending in the
 * preset index number, so it is loaded before rows look up types. After building, and after a
 * change to the parameter rule or the preset parameter, the form's data is written back into the
 * dim map list of the report page given by reportPageId, matched by preset index number.
 */
package kd.hr.hrptmc.formplugin.web.preindex;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hrptmc.common.constant.preindex.PresetIndexConstants;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;
import kd.hr.hrptmc.formplugin.web.preindex.util.PreIndexPageUtil;

/**
 * 维度映射单据插件
 */
public class DimensionMapEdit extends HRDataBaseEdit implements PresetIndexConstants {
    private static final Log LOGGER = LogFactory.getLog(DimensionMapEdit.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    /**
     * Building runs while holding the class-wide lock, so only one instance of this form at a time
     * can fill its model and write the shared caches.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        synchronized (DimensionMapEdit.class) {
            this.buildDimMap();
        }
    }

    /**
     * Every property change is passed on by name; only "paramrule" and "preindexparam" lead to any
     * update, and the base class handler is not called here.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        updateCacheDimMapAndParamType(propertyName);
    }

    /**
     * 从界面参数中获取维度映射数据设置到界面
     */
    private void buildDimMap() {
        IFormView view = getView();
        // 获取维度映射
        String dimMapBoStr = (String) view.getFormShowParameter().getCustomParam("dimMapBo");
        // With no "dimMapBo" parameter the form stays empty and no cache is touched.
        if (HRStringUtils.isEmpty(dimMapBoStr)) {
            return;
        }

        DimMapBo dimMapBo = SerializationUtils.fromJsonString(dimMapBoStr, DimMapBo.class);
        Long preIndexId = dimMapBo.getPreIndexId();
        String currPreIndexNumber = dimMapBo.getPreIndexNumber();
        String reportPageId = dimMapBo.getReportPageId();
        Long reportId = dimMapBo.getReportId();
        List<DimMapEntryBo> dimMapEntryBos = dimMapBo.getDimMapEntryBos();

        // The header fields are set first because getPreIndexParam reads "preindex.getway" and
        // getParamNumberAndType reads "preindexnumber" from this data entity.
        getModel().setValue("report", reportId);
        getModel().setValue("preindexnumber", currPreIndexNumber);
        getModel().setValue("preindex", preIndexId);
        // 获取预置参数列表
        ComboEdit preParamCombo = (ComboEdit) getView().getControl("preindexparam");
        List<ComboItem> preIndexParams = getPreIndexParam(preIndexId, currPreIndexNumber);
        // The options are set before the rows are filled so that each row's stored preindexparam
        // value matches one of them.
        preParamCombo.setComboItems(preIndexParams);

        // 创建维度参数分录
        createEntryRow(view, dimMapEntryBos);
        // The entry grid is refreshed once after all rows are written, rather than row by row.
        view.updateView("entryentity");
        // 更新维度映射缓存
        updateCacheDimMap(reportPageId);
        // Runs after updateCacheDimMap, so the temporary copy in the parent cache includes this
        // form's mapping.
        updateTempCacheDimMap(reportPageId);
    }

    /**
     * 获取预置参数列表
     *
     * @param currPreIndexNumber 预置指标编号
     */
    private List<ComboItem> getPreIndexParam(Long preIndexId, String currPreIndexNumber) {
        // The preset index's retrieval way decides the source: "10" reads the parameter entries
        // (selparam number, name, type, isrequired), "20" reads the column entries (colnumber,
        // colname, coltype, isrequired1); the field names differ per source throughout the loop
        // below.
        String preIndexFrom = getModel().getDataEntity().getString("preindex.getway");
        // 预置指标参数查询字段
        String selectProperties = "id, entryentity_param, entryentity_param.selparam, "
                + "entryentity_param.paramname, entryentity_param.selparam.type, entryentity_param.isrequired";
        boolean isFromService = "10".equals(preIndexFrom);
        if(isFromService){
        	selectProperties = "id, entryentity_param, entryentity_param.selparam, "
        			+ "entryentity_param.paramname, entryentity_param.selparam.type, entryentity_param.isrequired";
        }else if("20".equals(preIndexFrom)){
        	selectProperties = "id, entryentity_col, entryentity_col.colnumber, "
                    + "entryentity_col.colname, entryentity_col.coltype, entryentity_col.isrequired1";
        }
        HRBaseServiceHelper preIndexHelper = new HRBaseServiceHelper("hrptmc_preindex");
        // Loads the single preset index record by id with only the fields chosen above.
        DynamicObject preIndexDy = preIndexHelper.queryOne(selectProperties, new QFilter[] {
                new QFilter("id", "=", preIndexId)
        });
        //这里声明一个表或列的集合
        DynamicObjectCollection preIndexEntries;
        if(isFromService){
        	preIndexEntries=preIndexDy.getDynamicObjectCollection("entryentity_param");
        }else{
        	preIndexEntries=preIndexDy.getDynamicObjectCollection("entryentity_col");
        }
        
        // 构建参数下拉项
        List<ComboItem> comboItems = new ArrayList<ComboItem>(preIndexEntries.size());
        // 从父页面缓存读取必录参数
        IFormView parentView = getView().getParentView();
        // The key is the prefix plus the preset index number, so each preset index keeps its own
        // required-parameter map; a cached map is extended, and entries already in it are never
        // removed here.
        String cacheStr = parentView.getPageCache().get("requiredParamMap" + currPreIndexNumber);
        // 必录参数集合 <参数编码,参数名称>
        Map<String, String> requiredParamMap;
        if (StringUtils.isEmpty(cacheStr)) {
            requiredParamMap = Maps.newHashMapWithExpectedSize(16);
        } else {
            requiredParamMap = SerializationUtils.fromJsonString(cacheStr, Map.class);
        }
        // 获取参数编码和参数类型映射
        Map<String, String> paramNumberAndType = getParamNumberAndType();
        for (DynamicObject preIndexEntry : preIndexEntries) {
            ComboItem item = new ComboItem();
            // 参数编码
            String paramNumKey = isFromService ? "selparam.number" : "colnumber";
            String paramNumber = preIndexEntry.getString(paramNumKey);
            // 参数名称
            String paramNameKey = isFromService ? "paramname" : "colname";
            String paramName = preIndexEntry.getString(paramNameKey);
            // 参数类型
            String paramTypeKey = isFromService ? "selparam.type" : "coltype";
            String paramType = preIndexEntry.getString(paramTypeKey);

            item.setValue(paramNumber);
            paramNumberAndType.put(paramNumber, paramType);

            // 判断是否为必选
            String isRequiredKey = isFromService ? "isrequired" : "isrequired1";
            boolean isRequired = preIndexEntry.getBoolean(isRequiredKey);
            // A required parameter is recorded as number to name and its caption gets the
            // localized required suffix, e.g. name "Org" shows as "Org" plus that suffix.
            if (isRequired) {
                requiredParamMap.put(paramNumber, paramName);

                String requiredSuffix = ResManager.loadKDString("(必选)", "DimensionMapEdit_0", "hrmp-hrptmc-formplugin", new Object[0]);
                // 显示为 参数名+(必选)
                item.setCaption(new LocaleString(paramName + requiredSuffix));
            } else {
                item.setCaption(new LocaleString(paramName));
            }
            comboItems.add(item);
        }

        // 更新缓存
        parentView.getPageCache().put("requiredParamMap" + currPreIndexNumber, SerializationUtils.toJsonString(requiredParamMap));
        // Both maps go back to the parent page cache so that createEntryRow and the
        // property-change handling can read the types later.
        parentView.getPageCache().put("paramNumberAndType" + currPreIndexNumber, SerializationUtils.toJsonString(paramNumberAndType));
        LOGGER.info("DimensionMapEdit--requiredParamMap-{}:::{}", getModel().getValue("preindexnumber"), paramNumberAndType);

        return comboItems;
    }

    /**
     * 更新缓存中维度映射数据
     *
     * @param reportPageId 报表界面ID
     */
    private void updateCacheDimMap(String reportPageId) {
        // The report page is looked up by its page id; its current worksheet holds the list of dim
        // maps.
        IFormView mainView = getView().getView(reportPageId);
        boolean addFlag = false;
        // Passing true gets the full data entity, including the "entryentity" rows that are
        // converted below.
        DynamicObject currDimMap = getModel().getDataEntity(true);
        List<DimMapBo> dimMaps = PreIndexPageUtil.getCurrentWorkSheetDimMaps(mainView);
        // An empty list means this mapping is the first one and is appended.
        if (dimMaps.isEmpty()) {
            addFlag = true;
        } else {
            if (!CollectionUtils.isEmpty(dimMaps)) {
                // A list entry with the same preset index number gets its entry rows replaced in
                // place; if no entry matches, the flag is set at the last index. Example: list [A,
                // B] and current number C, no match, i = 1 is the last index, so C is appended.
                for (int i = 0; i < dimMaps.size(); i++) {
                    DimMapBo dimMapBo = dimMaps.get(i);
                    String cachePreIndexNumber = dimMapBo.getPreIndexNumber();
                    String currPreIndexNumber = currDimMap.getString("preindexnumber");
                    if (StringUtils.equals(cachePreIndexNumber, currPreIndexNumber)) {
                        DynamicObjectCollection currDimMapEntry = currDimMap.getDynamicObjectCollection("entryentity");
                        dimMapBo.setDimMapEntryBos(PreIndexPageUtil.transferToDimMapEntry(currDimMapEntry));
                        break;
                    } else {
                        if (i + 1 == dimMaps.size()) {
                            addFlag = true;
                        }
                    }
                }
            } else {
                addFlag = true;
            }
        }
        if (addFlag) {
            dimMaps.add(PreIndexPageUtil.transferToDimMapBo(currDimMap));
        }
        // The list, changed in place or appended to, is stored back on the report page.
        PreIndexPageUtil.updateCurrentWorkSheetDimMaps(mainView, dimMaps);
    }

    /**
     * 为当前维度映射单据设置维度参数分录
     */
    private void createEntryRow(IFormView view, List<DimMapEntryBo> dimMapEntryBos) {
        IDataModel model = getModel();
        // One empty row is created per DimMapEntryBo, and they are then filled by position idx.
        getModel().batchCreateNewEntryRow("entryentity", dimMapEntryBos.size());

        for (int idx = 0; idx < dimMapEntryBos.size(); idx++) {
            DimMapEntryBo/*分录对象*/ dimMapEntryBo = dimMapEntryBos.get(idx);
            String fieldAlias = dimMapEntryBo.getDimNumber();
            model.setValue("dimnumber", fieldAlias, idx);
            // Uses the mapped dim when present, otherwise the original dim.
            if (null != dimMapEntryBo.getDim()) {
                model.setValue("dim", dimMapEntryBo.getDim(), idx);
            } else {
                model.setValue("dim", dimMapEntryBo.getOriginalDim(), idx);
            }
            String dimType = dimMapEntryBo.getDimType();
            // 字段别名带日期拆分类型时，按拆分类型确定维度类型
            if (fieldAlias.contains("!")) {
                String splitDateType = fieldAlias.split("!")[1];
                // 如果是动态
                if (splitDateType.contains("δ")) {
                    splitDateType = splitDateType.split("δ")[0];
                }
                SplitDateTypeEnum splitDateTypeEnum = SplitDateTypeEnum.getEnum(splitDateType);
                // The seven year, quarter, month and day split types count as datetime; any other
                // split type, including an unknown one, counts as string.
                if (splitDateTypeEnum == SplitDateTypeEnum.FN_YEAR_MONTH_DAY ||
                        splitDateTypeEnum == SplitDateTypeEnum.FN_YEAR_MONTH ||
                        splitDateTypeEnum == SplitDateTypeEnum.SN_YEAR_MONTH ||
                        splitDateTypeEnum == SplitDateTypeEnum.SN_YEAR_QUARTER ||
                        splitDateTypeEnum == SplitDateTypeEnum.FN_YEAR_QUARTER ||
                        splitDateTypeEnum == SplitDateTypeEnum.SN_YEAR ||
                        splitDateTypeEnum == SplitDateTypeEnum.FN_YEAR) {
                    dimType = DataTypeEnum.DATETIME.getDataTypeKey();
                } else {
                    dimType = DataTypeEnum.STRING.getDataTypeKey();
                }
            }
            model.setValue("dimtype", dimType, idx);
            model.setValue("dimfrom", dimMapEntryBo.getDimFrom(), idx);
            model.setValue("dimrealfrom", dimMapEntryBo.getDimRealFrom(), idx);
            // A parameter rule applies only to datetime dimensions; other rows get "-" and the
            // cell is disabled.
            if (!"datetime".equals(dimType)) {
                model.setValue("paramrule", "-", idx);
                view.setEnable(Boolean.FALSE, idx, "paramrule");
            } else {
                model.setValue("paramrule", dimMapEntryBo.getParamRule(), idx);
            }
            model.setValue("preindexparam", dimMapEntryBo.getPreIndexParam(), idx);

            // 获取参数编码和参数类型映射
            Map<String, String> paramNumberAndType = getParamNumberAndType();
            // The type comes from the cached map and is null when the parameter number is not in
            // it or the row has no parameter.
            model.setValue("paramtype", paramNumberAndType.get(dimMapEntryBo.getPreIndexParam()), idx);
        }
    }

    /**
     * 显示条件 更新缓存中的值
     */
    private void updateCacheDimMapAndParamType(String propertyName) {
        // 获取维度映射
        String jsonString = (String) getView().getFormShowParameter().getCustomParam("dimMapBo");
        // The same show parameter that built the form supplies the report page id for write-back.
        DimMapBo dimMapBo = SerializationUtils.fromJsonString(jsonString, DimMapBo.class);

        if (null == dimMapBo) {
            return;
        }
        String reportPageId = dimMapBo.getReportPageId();
        // 更新维度参数显示条件
        if ("paramrule".equals(propertyName)) {
            // A rule change needs only the write-back, since it does not affect parameter types.
            this.updateCacheDimMap(reportPageId);
        } else if ("preindexparam".equals(propertyName)) {
            // 获取参数编码和参数类型映射
            Map<String, String> paramNumberAndType = getParamNumberAndType();
            IDataModel model = getModel();
            IFormView view = getView();
            DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
            // After a parameter change, every row's paramtype is recomputed, not only the changed
            // row, and the rule cell is disabled again for non-datetime rows.
            for (int i = 0; i < entryEntity.size(); i++) {
                DynamicObject entry = entryEntity.get(i);
                String preIndexParam = entry.getString("preindexparam");
                model.setValue("paramtype", paramNumberAndType.get(preIndexParam), i);
                if (!"datetime".equals(entry.getString("dimtype"))) {
                    view.setEnable(Boolean.FALSE, i, "paramrule");
                }
            }
            // The updated rows are then written into the report page's dim map list.
            this.updateCacheDimMap(reportPageId);
        }
    }

    /**
     * 获取参数编码和参数类型映射
     */
    private Map<String, String> getParamNumberAndType() {
        IPageCache parentPageCache = getView().getParentView().getPageCache();
        String preIndexNumber = getModel().getDataEntity().getString("preindexnumber");

        // The cache key matches the one written by getPreIndexParam for the same preset index
        // number.
        String paramTypeMapCacheStr = parentPageCache.get("paramNumberAndType" + preIndexNumber);
        Map<String, String> paramNumberAndType;
        // A missing key gives a new empty map. Either way the caller gets its own deserialized
        // map, so its changes reach the cache only when written back as getPreIndexParam does.
        if (null == paramTypeMapCacheStr) {
            paramNumberAndType = new HashMap<>(16);
        } else {
            paramNumberAndType = SerializationUtils.fromJsonString(paramTypeMapCacheStr, Map.class);
        }
        return paramNumberAndType;
    }

    /**
     * 更新维度映射临时缓存
     */
    private void updateTempCacheDimMap(String reportPageId) {
        IFormView parentView = getView().getParentView();
        // The list is read from the report page, while the copy is stored on the parent view's
        // cache.
        IFormView reportManageView = getView().getView(reportPageId);
        List<DimMapBo> curDimMaps = PreIndexPageUtil.getCurrentWorkSheetDimMaps(reportManageView);
        // An empty list leaves any earlier "preindex_dimmap_temp" value unchanged.
        if (curDimMaps.isEmpty()) {
            return;
        }
        // Stores the whole current worksheet list as JSON under one fixed key, not keyed by preset
        // index.
        parentView.getPageCache().put("preindex_dimmap_temp", SerializationUtils.toJsonString(curDimMaps));
    }
}

/*
 * Assembles a PresetIndexDimMapBo, which pairs a preset index with its dimension mapping entries,
 * from the row, column and filter settings held in the report's page cache. The entries can be
 * built in one of two ways. buildDimMapBoByCacheInfo completes a DimMapBo the caller passes in and
 * appends only the dimensions it lacks. buildDimMapBoByPageInfo builds a new DimMapBo from scratch
 * for one index number. In both paths rows are handled first, then columns, then filters. Later
 * steps check for duplicates against entries that earlier steps appended to the same list, so
 * changing this order changes which dimensions survive.
 */
package kd.hr.hrptmc.formplugin.web.preindex.util;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.common.constant.preindex.PresetIndexConstants;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;
import kd.hr.hrptmc.common.model.preindex.PresetIndexBo;
import kd.hr.hrptmc.common.model.preindex.PresetIndexDimMapBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportCacheService;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldInfoUtil;

/**
 * @description 根据单据内的信息构建指标维度映射bo
 */
public class PresetIndexDimMapBoBuilder {
    
    /**
     * Form plugin whose view supplies the page id, the model's "id" value and the owner for the
     * cache service.
     */
    private final AbstractFormPlugin plugin;
    /**
     * Page-cache reader shared by both build paths; it is bound to the report id read once in the
     * constructor.
     */
    private final ReportCacheService rptCacheService;
    
    /**
     * Reads "id" from the view's current data entity at construction, so the model must already
     * hold that entity; a later change of id is not seen by the cache service.
     */
    public PresetIndexDimMapBoBuilder(AbstractFormPlugin plugin) {
        this.plugin = plugin;
    
        Long rptManageId = this.plugin.getView().getModel().getDataEntity().getLong("id");
        rptCacheService = new ReportCacheService(rptManageId, plugin);
    }
    
    /**
     * 根据缓存信息初始化数据
     */
    @ExcludeFromJacocoGeneratedReport
    public PresetIndexDimMapBo buildDimMapBoByCacheInfo(DimMapBo dimMapBo) {
        IFormView view = plugin.getView();
    
        // A missing cache entry falls back to an empty config object, so rows and columns come
        // from that default rather than failing here.
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = rptCacheService.getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class,
            new ReportHeadRowAndColCfgInfo());
        List<RowFieldInfo> rows = rowAndColCfgInfo.getRows();
        List<FieldInfo> columns = rowAndColCfgInfo.getColumns();
    
        ReportManageConfigInfo reportManageConfigInfo = rptCacheService.getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class,
            new ReportManageConfigInfo());
    
        // May be empty; buildFilterFields returns early in that case.
        List<FilterBo> filterBoList = reportManageConfigInfo.getFilter();
        
        // 自己完善数据
        String reportPageId = view.getPageId();
        // The page id and report id passed in on dimMapBo are overwritten with the current view's
        // values before the entries are extended.
        Long reportId = view.getModel().getDataEntity().getLong("id");
        dimMapBo.setReportId(reportId);
        dimMapBo.setReportPageId(reportPageId);
        
        PresetIndexBo presetIndexBo = new PresetIndexBo();
        // 预设指标id
        presetIndexBo.setId(dimMapBo.getPreIndexId());
        // 预设指标编码
        presetIndexBo.setNumber(dimMapBo.getPreIndexNumber());
        // 预设指标名称
        presetIndexBo.setName(dimMapBo.getPreIndexName());
        // 预设指标别名，我们获取预设指标字段的数据
        for (RowFieldInfo rowFieldInfo : rows) {
            // The alias is taken from the first row whose group-field alias equals the preset
            // index number; id, number and name come from dimMapBo itself.
            FieldInfo groupName = rowFieldInfo.getGroupName();
            if (!StringUtils.equals(groupName.getNumberAlias(), dimMapBo.getPreIndexNumber())) {
                continue;
            }
            LocaleString displayName = groupName.getDisplayName();
            if (null != displayName && StringUtils.isNotEmpty(displayName.getLocaleValue())) {
                // 设置预设指标别名
                presetIndexBo.setAliaName(displayName.getLocaleValue());
            }
            // Stops at the first matching row even when its display name is empty, so a later row
            // with the same alias is never used for the alias.
            break;
        }
        
        // Exact aliases already mapped, grouped by dimRealFrom: "10" goes to rows, "20" to
        // columns, "30" to filters, which matches what the build methods below write. An entry
        // with any other value lands in no set.
        Set<String> rowDimNumber = Sets.newHashSetWithExpectedSize(16);
        Set<String> colDimNumber = Sets.newHashSetWithExpectedSize(16);
        Set<String> filterDimNumber = Sets.newHashSetWithExpectedSize(16);

        // 按实际来源归类现有的维度
        for (DimMapEntryBo dimMapEntryBo : dimMapBo.getDimMapEntryBos()) {
            String dimNumber = dimMapEntryBo.getDimNumber();
            String dimRealFrom = dimMapEntryBo.getDimRealFrom();

            // These sets only give an exact-alias skip; the build methods also run a
            // separator-prefix check over the whole, growing entry list.
            if (StringUtils.equals(dimRealFrom, "10")) {
                rowDimNumber.add(dimNumber);
                continue;
            }
            if (StringUtils.equals(dimRealFrom, "20")) {
                colDimNumber.add(dimNumber);
                continue;
            }
            if (StringUtils.equals(dimRealFrom, "30")) {
                filterDimNumber.add(dimNumber);
            }
        }

        // 需要剔除已有的维度
        buildRowFields(rowDimNumber, rows, dimMapBo);

        // 需要剔除已有的维度
        buildColFields(colDimNumber, columns, dimMapBo);

        // 需要剔除已有的维度
        buildFilterFields(filterDimNumber, filterBoList, dimMapBo);

        // dimMapBo is returned with its own entry list extended in place, not replaced by a copy.
        PresetIndexDimMapBo presetIndexDimMapBo = new PresetIndexDimMapBo();
        presetIndexDimMapBo.setPresetIndexBo(presetIndexBo);
        presetIndexDimMapBo.setDimMapBo(dimMapBo);
    
        return presetIndexDimMapBo;
    }
    
    /**
     * 行维度，需要剔除指标字段
     */
    private void buildRowFields(Set<String> rowDimNumber, List<RowFieldInfo> rows, DimMapBo dimMapBo) {
        // Row handling for the cache path; each candidate field is passed to buildRowFieldInfo,
        // which appends to dimMapBo's entry list.
        for (RowFieldInfo rowFieldInfo : rows) {
            String mergeType = rowFieldInfo.getMergeType();
            // Merge type "1" walks all nested fields through FieldInfoUtil.recursive; any other
            // merge type considers only the row's group field.
            if (HRStringUtils.equals(mergeType, "1")) {
                FieldInfoUtil.recursive(rowFieldInfo.getFields(), fieldInfo -> buildRowFieldInfo(fieldInfo, rowDimNumber, dimMapBo));
                continue;
            }
            // 非合并行只处理组字段
            buildRowFieldInfo(rowFieldInfo.getGroupName(), rowDimNumber, dimMapBo);
        }
    }
    
    /**
     * Appends one row dimension unless it is already mapped, is an index-type field or shares an
     * alias prefix with an existing row-area entry.
     */
    private void buildRowFieldInfo(FieldInfo fieldInfo, Set<String> rowDimNumber, DimMapBo dimMapBo) {
        // An alias already recorded as a row dimension (dimRealFrom "10") is skipped before any
        // other check.
        String numberAlias = fieldInfo.getNumberAlias();
        // 不是原有维度
        if (rowDimNumber.contains(numberAlias)) {
            return;
        }
        // 不是指标类型
        String valueType = fieldInfo.getValueType();
        // A null value type, or one listed in TARGET_VALUE_TYPE, marks the field as an index
        // rather than a dimension, so it is never mapped.
        if (null == valueType || PresetIndexConstants.TARGET_VALUE_TYPE.contains(valueType)) {
            return;
        }
        
        // 按分隔符切割后比较编码前缀，判断维度是否已存在
        boolean isExists = false;
        // Only the part before the first separator is compared, against entries whose dimFrom is
        // "10". Example: "dept" + separator + "1" and "dept" + separator + "2" both cut to "dept",
        // so the second is treated as already present. Both aliases are split, so neither may be
        // null.
        for (DimMapEntryBo mapEntryBo : dimMapBo.getDimMapEntryBos()) {
            String dimNumber = mapEntryBo.getDimNumber();
            if (StringUtils.equals(numberAlias.split("\u03b4")[0], dimNumber.split("\u03b4")[0])
                    && HRStringUtils.equals(mapEntryBo.getDimFrom(), "10")) {
                isExists = true;
                break;
            }
        }
        if (isExists) {
            return;
        }
        DimMapEntryBo dimMapEntryBo = new DimMapEntryBo();
        dimMapEntryBo.setDimNumber(fieldInfo.getNumberAlias());
        if (null != fieldInfo.getName()) {
            dimMapEntryBo.setOriginalDim(fieldInfo.getName());
        }
        if (null != fieldInfo.getDisplayName()) {
            dimMapEntryBo.setDim(fieldInfo.getDisplayName());
        }
        // Base-data complex types are kept as the dimension type so the complex kind is preserved;
        // other fields fall back to their plain value type.
        if (AnalyseObjectUtil.isBaseDataType(fieldInfo.getComplexType())) {
            dimMapEntryBo.setDimType(fieldInfo.getComplexType());
        } else {
            dimMapEntryBo.setDimType(fieldInfo.getValueType());
        }
        // 行区域维度
        dimMapEntryBo.setDimFrom("10");
        // Rows get dimFrom "10" and dimRealFrom "10"; columns share dimFrom "10" but keep "20" as
        // dimRealFrom, so prefix checks treat rows and columns as one area.
        dimMapEntryBo.setDimRealFrom("10");
        // Appending here means later row, column and filter checks in the same call already see
        // this entry.
        dimMapBo.getDimMapEntryBos().add(dimMapEntryBo);
    }
    
    /**
     * 列维度，剔除指标字段
     */
    private void buildColFields(Set<String> colDimNumber, List<FieldInfo> columns, DimMapBo dimMapBo) {
        // Column handling for the cache path. Columns go through no value-type check; only the
        // exact-alias set and the prefix match decide whether a column is added.
        for (FieldInfo fieldInfo : columns) {
            // 不是原有维度
            String numberAlias = fieldInfo.getNumberAlias();
            if (colDimNumber.contains(numberAlias)) {
                continue;
            }
            
            // Because rows were appended first with dimFrom "10", a column whose alias prefix
            // matches a row dimension is skipped.
            boolean isExists = false;
            for (DimMapEntryBo mapEntryBo : dimMapBo.getDimMapEntryBos()) {
                String dimNumber = mapEntryBo.getDimNumber();
                if (StringUtils.equals(numberAlias.split("\u03b4")[0], dimNumber.split("\u03b4")[0])
                        && HRStringUtils.equals(mapEntryBo.getDimFrom(), "10")) {
                    isExists = true;
                    break;
                }
            }
            if (isExists) {
                continue;
            }
            
            DimMapEntryBo dimMapEntryBo = new DimMapEntryBo();
            dimMapEntryBo.setDimNumber(numberAlias);
            if (null != fieldInfo.getName()) {
                dimMapEntryBo.setOriginalDim(fieldInfo.getName());
            }
            if (null != fieldInfo.getDisplayName()) {
                dimMapEntryBo.setDim(fieldInfo.getDisplayName());
            }
            // Only admin org, base data and historical base data keep the complex type as the
            // dimension type; any other field uses its value type.
            if (FieldComplexType.ADMIN_ORG.getValue().equals(fieldInfo.getComplexType()) || FieldComplexType.BASE_DATA.getValue().equals(fieldInfo.getComplexType())
                    || FieldComplexType.HIS_BASE_DATA.getValue().equals(fieldInfo.getComplexType())) {
                dimMapEntryBo.setDimType(fieldInfo.getComplexType());
            } else {
                dimMapEntryBo.setDimType(fieldInfo.getValueType());
            }
            // 列区域维度
            dimMapEntryBo.setDimFrom("10");
            // Column entries are marked dimRealFrom "20", which is how the next cache-based build
            // puts them in colDimNumber.
            dimMapEntryBo.setDimRealFrom("20");
            dimMapBo.getDimMapEntryBos().add(dimMapEntryBo);
        }
    }
    
    /**
     * 过滤值维度，剔除指标字段
     */
    private void buildFilterFields(Set<String> filterDimNumber, List<FilterBo> filterBoList, DimMapBo dimMapBo) {
        // With no filters configured, no filter dimension is added.
        if (CollectionUtils.isEmpty(filterBoList)) {
            return;
        }
        for (FilterBo value : filterBoList) {
            String fieldAlias = value.getFieldAlias();

            // Exact match against aliases already recorded with dimRealFrom "30".
            if (filterDimNumber.contains(fieldAlias)) {
                continue;
            }
            
            LocaleString fieldName = value.getFieldName();
            LocaleString filterAlias = value.getFilterAlias();
            // 本地化翻译
            String currEnv = RequestContext.get().getLang().name();
            // The current request language name is used as the key into each LocaleString; when no
            // text exists for that language, the value is null and the matching field of the entry
            // stays unset.
            String name = (String) fieldName.get(currEnv);
            String displayName = (String) filterAlias.get(currEnv);

            boolean isExists = false;
            // Filters are checked only against entries with dimFrom "20", so a filter may share
            // its alias prefix with a row or column dimension and still be added.
            for (DimMapEntryBo dimMapEntryBo : dimMapBo.getDimMapEntryBos()) {
                String dimNumber = dimMapEntryBo.getDimNumber();
                if (StringUtils.equals(fieldAlias.split("\u03b4")[0], dimNumber.split("\u03b4")[0])
                        && HRStringUtils.equals(dimMapEntryBo.getDimFrom(), "20")) {
                    isExists = true;
                    break;
                }
            }
            if (isExists) {
                continue;
            }
    
            DimMapEntryBo dimMapEntryBo = new DimMapEntryBo();
            dimMapEntryBo.setDimNumber(fieldAlias);
            // The resolved text is wrapped in a new LocaleString, so the entry holds only the
            // current-language text, not every translation.
            if (null != name) {
                dimMapEntryBo.setOriginalDim(new LocaleString(name));
            }
            if (null != displayName) {
                dimMapEntryBo.setDim(new LocaleString(displayName));
            }
            
            if (FieldComplexType.ADMIN_ORG.getValue().equals(value.getComplexType()) || FieldComplexType.BASE_DATA.getValue().equals(value.getComplexType())
                    || FieldComplexType.HIS_BASE_DATA.getValue().equals(value.getComplexType())) {
                dimMapEntryBo.setDimType(value.getComplexType());
            } else {
                dimMapEntryBo.setDimType(value.getValueType());
            }

            // 过滤值维度
            dimMapEntryBo.setDimFrom("20");
            // Filter entries use dimFrom "20" and dimRealFrom "30", keeping them apart from the
            // row/column area in all prefix checks.
            dimMapEntryBo.setDimRealFrom("30");
            dimMapBo.getDimMapEntryBos().add(dimMapEntryBo);
        }
    }
    
    /**
     * 根据页面元数据初始化维度信息
     */
    public PresetIndexDimMapBo buildDimMapBoByPageInfo(String currIndexNumber, IFormView view) {
        // 预设指标信息 根据预设指标编码获取信息
        PresetIndexBo presetIndexBo = new PresetIndexBo();
        // Same cached settings as the cache path, but here a new DimMapBo is built for
        // currIndexNumber without starting from any existing entries.
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = rptCacheService.getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class,
            new ReportHeadRowAndColCfgInfo());
        List<RowFieldInfo> rows = rowAndColCfgInfo.getRows();
        for (RowFieldInfo rowFieldInfo : rows) {
            FieldInfo groupName = rowFieldInfo.getGroupName();
            if (!StringUtils.equals(groupName.getNumberAlias(), currIndexNumber)) {
                continue;
            }
            // 获取预设指标id
            String fieldId = groupName.getFieldId();
            // The group field's id must be numeric text; parseLong throws NumberFormatException
            // otherwise. When no row matches, the id stays unset and is copied to dimMapBo as it
            // is.
            presetIndexBo.setId(Long.parseLong(fieldId));
            // 预设指标编码
            presetIndexBo.setNumber(currIndexNumber);
            // 预设指标名称
            LocaleString name = groupName.getName();
            if (null != name && StringUtils.isNotEmpty(name.getLocaleValue())) {
                presetIndexBo.setName(name.getLocaleValue());
            }
            // 预设指标别名
            LocaleString displayName = groupName.getDisplayName();
            if (null != displayName && StringUtils.isNotEmpty(displayName.getLocaleValue())) {
                presetIndexBo.setAliaName(displayName.getLocaleValue());
            }
            // Only the first row with a matching alias supplies the id, name and alias.
            break;
        }
        
        String reportPageId = view.getPageId();
        // Page id and report id come from the view argument, not from the plugin's view used by
        // the constructor.
        Long reportId = view.getModel().getDataEntity().getLong("id");
        
        // 报表维度映射信息的基本信息
        DimMapBo dimMapBo = new DimMapBo();
        dimMapBo.setReportId(reportId);
        dimMapBo.setReportPageId(reportPageId);
        dimMapBo.setPreIndexNumber(currIndexNumber);
        dimMapBo.setPreIndexId(presetIndexBo.getId());
        
        // Starts empty, so dedup here sees only entries added earlier in this same call.
        List<DimMapEntryBo> dimMapEntryBos = new ArrayList<>(10);
        
        // 维度获取，这里要进行指标的去重操作
        // 获取行维度字段
        handleRowFields(rows, dimMapEntryBos);
        
        // 获取列维度字段
        handleColFields(rowAndColCfgInfo.getColumns(), dimMapEntryBos);
        
        // 过滤值
        ReportManageConfigInfo reportManageConfigInfo = rptCacheService.getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class,
            new ReportManageConfigInfo());
        List<FilterBo> filterBoList = reportManageConfigInfo.getFilter();
        handleFilterFields(filterBoList, dimMapEntryBos);
        dimMapBo.setDimMapEntryBos(dimMapEntryBos);
        
        PresetIndexDimMapBo presetIndexDimMapBo = new PresetIndexDimMapBo();
        presetIndexDimMapBo.setPresetIndexBo(presetIndexBo);
        presetIndexDimMapBo.setDimMapBo(dimMapBo);
        
        return presetIndexDimMapBo;
    }
    
    /**
     * Same traversal as buildRowFields, but with no set of existing aliases to skip.
     */
    private void handleRowFields(List<RowFieldInfo> rows, List<DimMapEntryBo> dimMapEntryBos) {
        for (RowFieldInfo rowFieldInfo : rows) {
            String mergeType = rowFieldInfo.getMergeType();
            if (HRStringUtils.equals(mergeType, "1")) {
                FieldInfoUtil.recursive(rowFieldInfo.getFields(), fieldInfo -> handleRowFieldInfo(fieldInfo, dimMapEntryBos));
                continue;
            }
            // 非合并行只处理组字段
            handleRowFieldInfo(rowFieldInfo.getGroupName(), dimMapEntryBos);
        }
    }
    
    /**
     * Page-path counterpart of buildRowFieldInfo: the value-type filter and the "10" prefix check
     * apply, but there is no exact-alias set.
     */
    private void handleRowFieldInfo(FieldInfo fieldInfo, List<DimMapEntryBo> dimMapEntryBos) {
        // 不是指标类型
        String valueType = fieldInfo.getValueType();
        if (null == valueType || PresetIndexConstants.TARGET_VALUE_TYPE.contains(valueType)) {
            return;
        }
        DimMapEntryBo dimMapEntryBo = new DimMapEntryBo();
        String numberAlias = fieldInfo.getNumberAlias();

        // 判断维度是否已存在
        boolean isExists = false;
        // Two row fields with the same prefix, e.g. "emp" + separator + "a" and "emp" + separator
        // + "b", produce one entry, whichever is met first.
        for (DimMapEntryBo mapEntryBo : dimMapEntryBos) {
            String dimNumber = mapEntryBo.getDimNumber();
            if (StringUtils.equals(numberAlias.split("\u03b4")[0], dimNumber.split("\u03b4")[0])
                    && HRStringUtils.equals(mapEntryBo.getDimFrom(), "10")) {
                isExists = true;
                break;
            }
        }
        if (isExists) {
            return;
        }

        dimMapEntryBo.setDimNumber(fieldInfo.getNumberAlias());
        if (null != fieldInfo.getName()) {
            dimMapEntryBo.setOriginalDim(fieldInfo.getName());
        }
        if (null != fieldInfo.getDisplayName()) {
            dimMapEntryBo.setDim(fieldInfo.getDisplayName());
        }
        // Admin org, base data and historical base data keep their complex type; anything else
        // records the value type.
        if (FieldComplexType.ADMIN_ORG.getValue().equals(fieldInfo.getComplexType()) || FieldComplexType.BASE_DATA.getValue().equals(fieldInfo.getComplexType())
                || FieldComplexType.HIS_BASE_DATA.getValue().equals(fieldInfo.getComplexType())) {
            dimMapEntryBo.setDimType(fieldInfo.getComplexType());
        } else {
            dimMapEntryBo.setDimType(fieldInfo.getValueType());
        }
        // 行区域维度
        dimMapEntryBo.setDimFrom("10");
        dimMapEntryBo.setDimRealFrom("10");
        dimMapEntryBos.add(dimMapEntryBo);
    }
    
    /**
     * Columns are added unless their prefix matches an entry with dimFrom "10", including the rows
     * added just before; no value-type check applies.
     */
    private void handleColFields(List<FieldInfo> columns, List<DimMapEntryBo> dimMapEntryBos) {
        for (FieldInfo fieldInfo : columns) {
            String numberAlias = fieldInfo.getNumberAlias();
            // Columns also write dimFrom "10", so an earlier column with the same prefix blocks a
            // later one.
            boolean isExists = false;
            for (DimMapEntryBo mapEntryBo : dimMapEntryBos) {
                String dimNumber = mapEntryBo.getDimNumber();
                if (StringUtils.equals(numberAlias.split("\u03b4")[0], dimNumber.split("\u03b4")[0])
                        && HRStringUtils.equals(mapEntryBo.getDimFrom(), "10")) {
                    isExists = true;
                    break;
                }
            }
            if (isExists) {
                continue;
            }
            
            DimMapEntryBo dimMapEntryBo = new DimMapEntryBo();
            dimMapEntryBo.setDimNumber(fieldInfo.getNumberAlias());
            if (null != fieldInfo.getName()) {
                dimMapEntryBo.setOriginalDim(fieldInfo.getName());
            }
            if (null != fieldInfo.getDisplayName()) {
                dimMapEntryBo.setDim(fieldInfo.getDisplayName());
            }
            if (FieldComplexType.ADMIN_ORG.getValue().equals(fieldInfo.getComplexType()) || FieldComplexType.BASE_DATA.getValue().equals(fieldInfo.getComplexType())
                    || FieldComplexType.HIS_BASE_DATA.getValue().equals(fieldInfo.getComplexType())) {
                dimMapEntryBo.setDimType(fieldInfo.getComplexType());
            } else {
                dimMapEntryBo.setDimType(fieldInfo.getValueType());
            }
            // 列区域维度
            dimMapEntryBo.setDimFrom("10");
            dimMapEntryBo.setDimRealFrom("20");
            dimMapEntryBos.add(dimMapEntryBo);
        }
    }
    
    /**
     * Page-path filter handling; an empty list adds nothing.
     */
    private void handleFilterFields(List<FilterBo> filterBoList, List<DimMapEntryBo> dimMapEntryBos) {
        if (CollectionUtils.isEmpty(filterBoList)) {
            return;
        }
        for (FilterBo value : filterBoList) {
            LocaleString fieldName = value.getFieldName();
            LocaleString filterAlias = value.getFilterAlias();
            // 本地化翻译
            String currEnv = RequestContext.get().getLang().name();
            String name = (String) fieldName.get(currEnv);
            String displayName = (String) filterAlias.get(currEnv);
            String numberAlias = value.getFieldAlias();
            // Only entries with dimFrom "20", meaning earlier filters in this loop, can block a
            // filter, so duplicates are dropped by alias prefix.
            boolean isExists = false;
            for (DimMapEntryBo mapEntryBo : dimMapEntryBos) {
                String dimNumber = mapEntryBo.getDimNumber();
                if (StringUtils.equals(numberAlias.split("\u03b4")[0], dimNumber.split("\u03b4")[0])
                        && HRStringUtils.equals(mapEntryBo.getDimFrom(), "20")) {
                    isExists = true;
                    break;
                }
            }
            if (isExists) {
                continue;
            }
            
            DimMapEntryBo dimMapEntryBo = new DimMapEntryBo();
            dimMapEntryBo.setDimNumber(value.getFieldAlias());
            if (null != name) {
                dimMapEntryBo.setOriginalDim(new LocaleString(name));
            }
            if (null != displayName) {
                dimMapEntryBo.setDim(new LocaleString(displayName));
            }
            
            if (FieldComplexType.ADMIN_ORG.getValue().equals(value.getComplexType()) || FieldComplexType.BASE_DATA.getValue().equals(value.getComplexType())
                    || FieldComplexType.HIS_BASE_DATA.getValue().equals(value.getComplexType())) {
                dimMapEntryBo.setDimType(value.getComplexType());
            } else {
                dimMapEntryBo.setDimType(value.getValueType());
            }
            
            // 过滤值维度
            dimMapEntryBo.setDimFrom("20");
            // Same dimFrom/dimRealFrom pair as the cache path, so a DimMapBo built here can later
            // be passed to buildDimMapBoByCacheInfo and sorted correctly.
            dimMapEntryBo.setDimRealFrom("30");
            dimMapEntryBos.add(dimMapEntryBo);
        }
    }
}

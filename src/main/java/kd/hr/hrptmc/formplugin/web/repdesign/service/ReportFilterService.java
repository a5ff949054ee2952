/*
 * Turns a report page's filter panel, or a saved query scheme, into the QFilters that drive the
 * report query, and also builds the panel's controls and a text summary of the chosen values.
 * getFilterControl writes the sorted FilterBo list as JSON into the "filterdata" custom param, and
 * getRptFilterInfo and getFilterValue later read it back. getRptFilterInfo reads values from
 * either the cached query scheme or the data model fields. It folds them into one where filter and
 * one preset-index filter, plus join (on) filters and group-field filters, then adds admin org
 * summary info and org data permission filters. The page cache is shared state keyed by field
 * alias: date picker choices under "_vestdate", F7 selections under "_selectF7", org architecture
 * ids, custom QFilters and the query-scheme flag and value. Where filters usually target the alias
 * prefix plus ".id", while preset-index filters target the full alias.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.TimeZoneInfo;
import kd.hr.hbp.common.model.report.DayTypeEnum;
import kd.hr.hbp.common.model.report.MonthTypeEnum;
import kd.hr.hbp.common.model.report.QuarterTypeEnum;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.center.utils.ReportCenterAdminOrgFilterUtil;
import kd.hr.hrptmc.business.center.utils.ReportCenterUtil;
import kd.hr.hrptmc.business.common.DateTimeFieldTimeZoneUtil;
import kd.hr.hrptmc.business.exception.ReportQueryBizException;
import kd.hr.hrptmc.business.publish.ReportCenterPublishService;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repdesign.ReportQuerySchemeRuleService;
import kd.hr.hrptmc.business.repdesign.display.ReportDisplayHelper;
import kd.hr.hrptmc.business.repdesign.enums.ControlType2ParamType;
import kd.hr.hrptmc.business.repdesign.enums.ParamTypeEnum;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.AuthorityInfo;
import kd.hr.hrptmc.business.repdesign.info.DisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RptFilterInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterConstants;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.center.EsF7QueryResult;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterValueBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeFieldBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeValueBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.enums.EnumOperatorEnum;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldApUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FilterBoUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FilterVestDateUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.IDStringUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Fields such as plugin and dataModel, and helpers such as getPageCache, putPageCache and
 * getReportManageConfigInfo, come from the parent type. Every page-cache read here therefore goes
 * through it.
 */
public class ReportFilterService extends PreViewService implements ReportManageConstants,FilterConstants {

    /**
     * Data model key of the "last level" combo that createDynamicPanel adds for single-select
     * admin org filters with org level on. setAdminOrgFilter reads it back as the summary level.
     */
    private final static String LAST_LEVEL = "lastlevel";
    /**
     * Data model key of the contain-sub checkbox; all admin org filters on one panel share this
     * single key.
     */
    private final static String CONTAIN_SUB = "containsub";
    /**
     * Form id of the designer preview page, where getRptFilterInfo and handlerWhereQFilter add no
     * permission filters.
     */
    private static final String PAGE_PRE_VIEW = "hrptmc_report_preview";
    /**
     * Page-cache keys holding JSON lists of serialized QFilters, read back through
     * getQFilterFromCache.
     */
    private static final String CACHE_WHERE_QFILTER = "whereQFilters";

    private static final String CACHE_ON_QFILTER = "onQFilters";

    /**
     * Keys for the custom where and on filters that handleBizFilter stores after their first use.
     */
    private static final String CACHE_WHERE_CUS_QFILTER = "whereCusQFilters";

    private static final String CACHE_ON_CUS_QFILTER = "onCusQFilters";
    /**
     * Page-cache key whose value "true" makes getRptFilterInfo use the cached query scheme instead
     * of the panel fields.
     */
    private static final String CACHE_IS_QUERY_SCHEME = "isOrinalQuerySchem";
    /**
     * Page-cache key holding the QuerySchemeBo that is read when the flag above is "true".
     */
    private static final String CACHE_QUERY_SCHEME_VALUE = "querySchemValue";

    /**
     * Custom param key holding the JSON FilterBo list, set by getFilterControl and parsed by
     * getRptFilterInfo, getDate and getFilterValue.
     */
    public static final String FILTER_DATA = "filterdata";

    private static final Log LOGGER = LogFactory.getLog(ReportFilterService.class);

    /**
     * Only hands the plugin, cache service and data model to the parent type.
     */
    public ReportFilterService(AbstractFormPlugin plugin, ReportCacheService rptCacheService, IDataModel dataModel){
        super(plugin, rptCacheService, dataModel);
    }

    /**
     * Returns an empty list when nothing is cached under the where key.
     */
    public List<QFilter> getWhereQFilterFromCache(){
        return getQFilterFromCache(CACHE_WHERE_QFILTER);
    }

    public List<QFilter> getOnQFilterFromCache(){
        return getQFilterFromCache(CACHE_ON_QFILTER);
    }

    /**
     * The cache entry is a JSON list of QFilter serialized strings, and each one is rebuilt with
     * QFilter.fromSerializedString. A missing or empty entry yields a new mutable empty list, so
     * callers can add to the result.
     */
    private List<QFilter> getQFilterFromCache(String key){
        String qFilterStr = getPageCache(key);
        if(StringUtils.isNotEmpty(qFilterStr)){
            List<String> qFilters = (List<String>) SerializationUtils.fromJsonStringToList(qFilterStr, String.class);
            return qFilters.stream().map(QFilter::fromSerializedString).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * Filters come from one of two sources. When a query scheme is active, its values become
     * filters and admin org permission is applied. Otherwise required filters are checked, the
     * data model values become filters, and admin org summary info is set. Finally, unless this is
     * the preview form, a data permission filter is added if addPermissionQFilter is true.
     */
    public RptFilterInfo getRptFilterInfo(boolean addPermissionQFilter) throws Exception {

        RptFilterInfo rptFilterInfo = new RptFilterInfo();
        // Without filter definitions both branches are skipped, and only the permission filter
        // below can be added.
        String data = (String) plugin.getView().getFormShowParameter().getCustomParam(FILTER_DATA);
        String formId = plugin.getView().getFormShowParameter().getFormId();
        String appId = plugin.getView().getFormShowParameter().getAppId();
        if (StringUtils.isNotEmpty(data)) {
            if(HRStringUtils.equals(getPageCache(CACHE_IS_QUERY_SCHEME),Boolean.TRUE.toString())){
                // The scheme path reads values from the cached QuerySchemeBo, not from the data
                // model fields.
                QuerySchemeBo querySchemeBo = (QuerySchemeBo) getPageCache(CACHE_QUERY_SCHEME_VALUE,QuerySchemeBo.class);
                List<QuerySchemeValueBo> querySchemeList =  querySchemeBo.getQuerySchemeList();
                rptFilterInfo = handleQFilterByQueryScheme(querySchemeList);
                // Collects aliases of multi-select admin org scheme values.
                // setAdminOrgFilterByScheme already added their permission filter, so the loop
                // below does not add it a second time.
                Set<String> permitted = new HashSet<>();
                for (QuerySchemeValueBo querySchemeValueBo : querySchemeList) {
                    QuerySchemeFieldBo querySchemeFieldBo = querySchemeValueBo.getQuerySchemeFieldBo();
                    // Only admin org fields whose alias ends with ".name" or ".number" pass
                    // isAdminOrg.
                    if(isAdminOrg(querySchemeFieldBo)){
                        LOGGER.info("kd.hr.hrptmc.formplugin.web.repdesign.ReportPreViewPlugin.handlerPermission", SerializationUtils.toJsonString(querySchemeValueBo));
                        setAdminOrgFilterByScheme(rptFilterInfo, querySchemeValueBo, appId, formId);
                        if (querySchemeValueBo.getMul()) {
                            permitted.add(querySchemeFieldBo.getFieldAlias());
                        }
                    }
                }
                // The page's multiple-choice org filters keep the user's org permission, as the
                // panel's query does, where the scheme's conditions did not apply it.
                for (FilterBo filterBo : SerializationUtils.fromJsonStringToList(data, FilterBo.class)) {
                    String fieldAlias = filterBo.getFieldAlias();
                    if ("adminorg".equals(filterBo.getFilterType()) && filterBo.getBaseDataMul() && !permitted.contains(fieldAlias)) {
                        // The permission filter targets the alias prefix. For example,
                        // "adminorg.name" gives "adminorg", which becomes the "in" property in
                        // handlerWhereQFilter.
                        String param = fieldAlias.substring(0, fieldAlias.lastIndexOf('.'));
                        handlerWhereQFilter(rptFilterInfo, formId, new AuthorityInfo(appId, formId,
                                RequestContext.get().getCurrUserId(), new Date(), "47150e89000000ac", param), param);
                    }
                }
            }else{
                List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
                // A non-empty message lists the required filters left empty. It stops the query
                // unless the page was opened as a report jump, and is formatted into a localized
                // resource text.
                String mustMessage = validateIsMustAndShowMessage(filterBoList);
                if (!HRStringUtils.isEmpty(mustMessage) && !isReportJumpView(plugin.getView().getFormShowParameter())) {
                    throw new ReportQueryBizException(String.format(Locale.ROOT,ResManager.loadKDString("\u8bf7\u9009\u62e9\u5fc5\u586b\u7b5b\u9009\u6761\u4ef6%s","ReportFilterService_0","hrmp-hrptmc-formplugin",new Object[0]), mustMessage));
                }

                // Builds the where, preset-index, on and group-field filters from the panel's
                // current model values.
                rptFilterInfo = handleQFilter(filterBoList);

                for (FilterBo filterBo : filterBoList) {
                    // Each admin org filter in list order calls setAdminOrgSummaryInfo on the same
                    // RptFilterInfo.
                    if (filterBo.getFilterType().equals("adminorg")) {
                        setAdminOrgFilter(rptFilterInfo, filterBo, appId, formId);
                    }
                }
            }
        }
        if(!PAGE_PRE_VIEW.equals(formId) && addPermissionQFilter){
            // reports opened from the report center use its own permission filter
            if(ReportCenterUtil.openFromReportCenter(plugin.getView().getFormShowParameter().getCustomParams())){
                QFilter permissionQFilter = ReportCenterUtil.getReportCenterPermissionQFilter(plugin.getView().getFormShowParameter().getCustomParams());
                if(null != permissionQFilter){
                    rptFilterInfo.addWhereQFilter(permissionQFilter);
                }
            }else{
                // Otherwise the data rule comes from the "hrcs" service through HRMServiceHelper,
                // using the first publish app of the form's entity. A null rule adds nothing.
                String appIdStr = getAppId(formId);
                QFilter permissionQFilter = (QFilter)HRMServiceHelper.invokeHRMPService("hrcs","IHRCSDataPermissionService","getDataRule",new Object[]{ RequestContext.get().getCurrUserId(), appIdStr, formId, "47150e89000000ac", null});
                if(null!=permissionQFilter){
                    rptFilterInfo.addWhereQFilter(permissionQFilter);
                }
            }

        }

        return rptFilterInfo;
    }

    /**
     * True for base data, admin org and historical base data complex types, which all go through
     * ReportQuerySchemeRuleService.matchBaseData.
     */
    private boolean isBaseData(QuerySchemeFieldBo querySchemeFieldBo){
        return FieldComplexType.BASE_DATA.getValue().equals(querySchemeFieldBo.getComplexType())
                || FieldComplexType.ADMIN_ORG.getValue().equals(querySchemeFieldBo.getComplexType())
                || FieldComplexType.HIS_BASE_DATA.getValue().equals(querySchemeFieldBo.getComplexType());
    }
    /**
     * Picks a matcher from the field's complex and control type. Returns null when the value adds
     * no condition: an empty enum value without a null/not-null operator, a group field (recorded
     * in groupFieldInfo instead), or a control type that maps to none of the number, boolean or
     * text branches.
     */
    private QFilter getQuerySchemeQFilter(QuerySchemeValueBo querySchemeValueBo,List<Map<Long,String>> groupFieldInfo) throws ParseException {
        QuerySchemeFieldBo querySchemeFieldBo = querySchemeValueBo.getQuerySchemeFieldBo();
        String fieldAlias = querySchemeFieldBo.getFieldAlias();
        boolean isBaseData = isBaseData(querySchemeFieldBo);
        String value = querySchemeValueBo.getValue();
        QFilter qFilter = null;
        if (isBaseData) {
            qFilter = ReportQuerySchemeRuleService.matchBaseData(querySchemeValueBo);
        } else if (!FieldControlType.CHECKBOX.getValue().equals(querySchemeFieldBo.getControlType())
                && !FieldControlType.COMBO.getValue().equals(querySchemeFieldBo.getControlType())&& !FieldControlType.MUL_COMBO.getValue().equals(querySchemeFieldBo.getControlType())&&!querySchemeFieldBo.getGroupField()) {
            // split date fields: quarter/month/day parts are enums, the rest are dates
            if(fieldAlias.contains("!")){
                // A split date alias contains a quarter, month or day key and is matched as an
                // enum; any other "!" alias is matched as a date.
                if (fieldAlias.contains(SplitDateTypeEnum.FN_QUARTER.getKey()) || fieldAlias.contains(SplitDateTypeEnum.SN_QUARTER.getKey())
                        || fieldAlias.contains(SplitDateTypeEnum.FN_MONTH.getKey()) || fieldAlias.contains(SplitDateTypeEnum.SN_MONTH.getKey())
                        || fieldAlias.contains(SplitDateTypeEnum.FN_DAY.getKey()) || fieldAlias.contains(SplitDateTypeEnum.SN_DAY.getKey())) {
                    qFilter = ReportQuerySchemeRuleService.matchEnum(querySchemeValueBo);
                } else {
                    // Before date matching, the time zone info of the matching query field of the
                    // assigned analysis object is copied into the scheme field.
                    ReportManageConfigInfo rptManageConfigInfo = getReportManageConfigInfo(plugin.getView().getFormShowParameter());
                    List<QueryFieldBo> queryFields = rptManageConfigInfo.getAssignObj().getQueryFields();
                    DateTimeFieldTimeZoneUtil.setTimeZoneInfoIntoFilterBo(querySchemeValueBo.getQuerySchemeFieldBo(), queryFields);
                    qFilter = ReportQuerySchemeRuleService.matchDate(querySchemeValueBo);
                }
            }else if (FieldControlType.DATE.getValue().equals(querySchemeFieldBo.getControlType()) || FieldControlType.DATE_TIME.getValue().equals(querySchemeFieldBo.getControlType())) {
                ReportManageConfigInfo rptManageConfigInfo = getReportManageConfigInfo(plugin.getView().getFormShowParameter());
                List<QueryFieldBo> queryFields = rptManageConfigInfo.getAssignObj().getQueryFields();
                DateTimeFieldTimeZoneUtil.setTimeZoneInfoIntoFilterBo(querySchemeValueBo.getQuerySchemeFieldBo(), queryFields);
                qFilter = ReportQuerySchemeRuleService.matchDate(querySchemeValueBo);
            } else if (ParamTypeEnum.NUMBER == ControlType2ParamType.controlType2ParamType(FieldControlType.getFieldControlTypeByValue(querySchemeFieldBo.getControlType()), null)) {
                qFilter = ReportQuerySchemeRuleService.matchNumber(querySchemeValueBo);
            } else if (ParamTypeEnum.BOOLEAN == ControlType2ParamType.controlType2ParamType(FieldControlType.getFieldControlTypeByValue(querySchemeFieldBo.getControlType()), null)) {
                qFilter = ReportQuerySchemeRuleService.matchBoolean(querySchemeValueBo);
            } else if (ParamTypeEnum.TEXT == ControlType2ParamType.controlType2ParamType(FieldControlType.getFieldControlTypeByValue(querySchemeFieldBo.getControlType()), null)) {
                qFilter = ReportQuerySchemeRuleService.matchText(querySchemeValueBo);
            }
        } else {
            String compare = querySchemeValueBo.getCompare();
            // An empty value is only meaningful with the is-null or is-not-null operators; in
            // every other case no condition is built.
            if(HRStringUtils.isEmpty(value) && !EnumOperatorEnum.IS_NOT_NULL.getValue().equals(compare) && !EnumOperatorEnum.IS_NULL.getValue().equals(compare)){
                return null;
            }
            // Group fields are not filtered here. Their id and raw value are queued, for example
            // group id "12" with value "a,b" becomes {12L: "a,b"}, and later turned into filters
            // by getGroupFieldQFilter. groupFieldId must be numeric text, otherwise Long.parseLong
            // throws.
            if(querySchemeFieldBo.getGroupField()){
                HashMap<Long,String> groupFieldMap = new HashMap<>(16);
                groupFieldMap.put(Long.parseLong(querySchemeFieldBo.getGroupFieldId()),value);
                groupFieldInfo.add(groupFieldMap);
                return null;
            }
            qFilter = ReportQuerySchemeRuleService.matchEnum(querySchemeValueBo);
        }
        return qFilter;
    }

    private boolean isAdminOrg(QuerySchemeFieldBo querySchemeFieldBo){
        // Requires the admin org complex type and an alias ending in ".name" or ".number", which
        // also guarantees the '.' that the alias prefix cut in the callers needs.
        return FieldComplexType.ADMIN_ORG.getValue().equals(querySchemeFieldBo.getComplexType()) && (querySchemeFieldBo.getFieldAlias().endsWith(".name") || querySchemeFieldBo.getFieldAlias().endsWith(".number"));
    }

    @ExcludeFromJacocoGeneratedReport
    private void setAdminOrgFilterByScheme(RptFilterInfo rptFilterInfo, QuerySchemeValueBo querySchemeValueBo, String appId, String formId) {
        QuerySchemeFieldBo querySchemeFieldBo = querySchemeValueBo.getQuerySchemeFieldBo();
        String fieldAlias = querySchemeFieldBo.getFieldAlias();
        String fieldPath = querySchemeFieldBo.getFieldPath();
        boolean containSub = querySchemeValueBo.getContainSub();
        int lastLevel = querySchemeValueBo.getSelectLevel();
        // Cuts the alias at its last '.', for example "org.number" becomes "org", and this prefix
        // is the permission scope and the "in" property.
        String param = fieldAlias.substring(0,fieldAlias.lastIndexOf('.'));
        AuthorityInfo authorityInfo = new AuthorityInfo(appId, formId, RequestContext.get().getCurrUserId(), new Date(), "47150e89000000ac", param);
        AdminOrgSummaryInfo adminOrgSummaryInfo = new AdminOrgSummaryInfo();
        if (!querySchemeValueBo.getMul()) {
            String baseDataId = querySchemeValueBo.getBaseDataId();
            if (HRStringUtils.isNotEmpty(baseDataId)) {
                // baseDataId is parsed into Long ids by IDStringUtils.getLongIds; an empty id
                // leaves the summary without org ids.
                adminOrgSummaryInfo.setAdminOrgIds(IDStringUtils.getLongIds(baseDataId));
            }
            if(HRStringUtils.equals(querySchemeValueBo.getCompare(),"is_not_null")){
                adminOrgSummaryInfo.setIncludeSubOrg(false);
            }
            adminOrgSummaryInfo.setDate(getDate());
            // A select level of 0 leaves the summary level unset.
            if(lastLevel != 0){
                adminOrgSummaryInfo.setSummaryLevel(lastLevel);
            }
            adminOrgSummaryInfo.setAuthorityInfo(authorityInfo);
        } else {
            handlerWhereQFilter(rptFilterInfo, formId, authorityInfo, param);
        }
        handlerAdminOrgSummaryInfo(adminOrgSummaryInfo, fieldAlias, fieldPath, containSub, !querySchemeValueBo.getMul());
        rptFilterInfo.setAdminOrgSummaryInfo(adminOrgSummaryInfo);
        LOGGER.info("adminOrgSummaryInfo:{}", adminOrgSummaryInfo);
    }

    /**
     * Writes the shared summary fields. The org architecture id comes from the page cache under
     * "current_orgscheme_type_" plus the alias, and 1010 is used when nothing is cached. A cached
     * value must be numeric, otherwise Long.parseLong throws.
     */
    private void handlerAdminOrgSummaryInfo(AdminOrgSummaryInfo adminOrgSummaryInfo, String fieldAlias, String fieldPath, boolean containSub, boolean treeShow) {
        adminOrgSummaryInfo.setAdminOrgFieldAlias(fieldAlias);
        adminOrgSummaryInfo.setAdminOrgFieldFullPath(fieldPath);
        adminOrgSummaryInfo.setIncludeSubOrg(containSub);
        adminOrgSummaryInfo.setTreeShow(treeShow);
        String architectureId = getPageCache("current_orgscheme_type_" + fieldAlias);

        long admOrgArchitectureId = HRStringUtils.isEmpty(architectureId)? 1010L:Long.parseLong(architectureId);
        adminOrgSummaryInfo.setAdmOrgArchitectureId(admOrgArchitectureId);
    }

    @ExcludeFromJacocoGeneratedReport
    private RptFilterInfo handleQFilterByQueryScheme(List<QuerySchemeValueBo> querySchemeList) throws ParseException {
        List<QFilter> onList = new ArrayList<>();
        List<QFilter> whereList = new ArrayList<>();
        // Seeding with "1=1" gives and() a base, so an empty scheme still yields a where list
        // holding one always-true filter. The return value of and() is ignored, so conditions are
        // added to the seed filter itself.
        QFilter whereQFilter = QFilter.of("1=1");
        List<QFilter> preIdxList = new ArrayList<>();
        QFilter preIdxQFilter = QFilter.of("1=1");
        List<Map<Long,String>> groupFieldInfo = Lists.newArrayListWithCapacity(10);
        for (QuerySchemeValueBo querySchemeValueBo : querySchemeList) {
            QFilter qFilter = getQuerySchemeQFilter(querySchemeValueBo,groupFieldInfo);
            if(null != qFilter){
                // The same filter object goes into both where and preset-index, because scheme
                // conditions do not separate the alias prefix form from the full alias.
                whereQFilter.and(qFilter);
                preIdxQFilter.and(qFilter);
            }
        }
        whereList.add(whereQFilter);
        preIdxList.add(preIdxQFilter);
        return getRptFilterInfo(groupFieldInfo, onList, whereList, preIdxList);
    }

    /**
     * Walks the panel's FilterBo list. Custom QFilter entries are handled by handleBizFilter and
     * skipped; the others are read from the data model and added by addQFilterByFilterBo to one
     * where and one preset-index filter seeded with "1=1".
     */
    private RptFilterInfo handleQFilter(List<FilterBo> filterBoList) {
        List<QFilter> onList = new ArrayList<>();
        List<QFilter> whereList = new ArrayList<>();
        QFilter whereQFilter = QFilter.of("1=1");
        List<QFilter> preIdxList = new ArrayList<>();
        QFilter preIdxQFilter = QFilter.of("1=1");
        List<Map<Long,String>> groupFieldInfo = Lists.newArrayListWithCapacity(10);
        for (FilterBo filterBo : filterBoList) {
            if (handleBizFilter(onList, whereList, preIdxList, filterBo)) {
                continue;
            }
            // The field alias is also the data model property key, so the current panel value is
            // read under it.
            Object value = this.dataModel.getValue(filterBo.getFieldAlias());
            String filterType = filterBo.getFilterType();
            FilterType filterTypeByValue = FilterType.getFilterTypeByValue(filterType);

            // date, range-number and base data enum filters keep their values outside the field itself
            if (value == null && filterTypeByValue != FilterType.DATE
                    && filterTypeByValue != FilterType.NUMBER
                    && filterTypeByValue != FilterType.BASE_DATA_ENUM
                    || (value == null && filterTypeByValue == FilterType.NUMBER
                    && !"between".equals(this.dataModel.getValue(filterBo.getFieldAlias() + "_" + "opt")))) {
                continue;
            }
            addQFilterByFilterBo(onList, whereQFilter, preIdxQFilter, groupFieldInfo, filterBo, value, filterTypeByValue);

        }
        whereList.add(whereQFilter);
        preIdxList.add(preIdxQFilter);
        return getRptFilterInfo(groupFieldInfo, onList, whereList, preIdxList);
    }

    /**
     * Resolves queued group-field values against the assigned analysis object's group fields into
     * QFilters, and logs each one.
     */
    private List<QFilter> getGroupFieldQFilter(List<Map<Long, String>> groupFieldInfo) {
        ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo(plugin.getView().getFormShowParameter());
        List<AnObjGroupField> anObjGroupFields = reportManageConfigInfo.getAssignObj().getAnObjGroupFields();
        List<QFilter> groupFieldQFilter = AnObjGroupFieldService.getInstance().getGroupFieldQFilter(groupFieldInfo, anObjGroupFields,Boolean.TRUE);
        groupFieldQFilter.forEach(qFilter -> LOGGER.info("GROUP_FIELD_QFILTER: {}",qFilter));
        return groupFieldQFilter;
    }

    /**
     * Group-field filters are appended to both the where and preset-index lists as separate
     * entries, next to the single combined filter already there.
     */
    private RptFilterInfo getRptFilterInfo(List<Map<Long, String>> groupFieldInfo, List<QFilter> onList, List<QFilter> whereList, List<QFilter> preIdxList) {
        List<QFilter> groupFieldQFilter = getGroupFieldQFilter(groupFieldInfo);
        whereList.addAll(groupFieldQFilter);
        preIdxList.addAll(groupFieldQFilter);
        RptFilterInfo rptFilterInfo = new RptFilterInfo();
        rptFilterInfo.setOnQFilter(onList);
        rptFilterInfo.setWhereQFilter(whereList);
        rptFilterInfo.setPreIdxQFilter(preIdxList);
        return rptFilterInfo;
    }

    /**
     * Panel version of the admin org summary. In single select, the chosen org id is mapped to its
     * business object id, replacing any earlier id, and date, level and authority are set. In
     * multi select, each row's "fbasedataid_id" is mapped to business object ids and the
     * permitted-org where filter is added.
     */
    private void setAdminOrgFilter(RptFilterInfo rptFilterInfo, FilterBo filterBo, String appId, String formId) {
        AdminOrgSummaryInfo adminOrgSummaryInfo = new AdminOrgSummaryInfo();
        String fieldAlias = filterBo.getFieldAlias();
        boolean isMulBaseData = filterBo.getBaseDataMul();
        String fieldPath = filterBo.getFieldPath();
        // The last level is only read for single select with org level on, and Integer.valueOf
        // parses it further down.
        String lastLevel = !isMulBaseData && filterBo.getOrgLevel()?(String)this.dataModel.getValue(LAST_LEVEL):null;
        adminOrgSummaryInfo.setQuerySubLevel(filterBo.getLevel());
        String param = fieldAlias.substring(0, fieldAlias.lastIndexOf('.'));
        AuthorityInfo authorityInfo = new AuthorityInfo(appId, formId, RequestContext.get().getCurrUserId(), new Date(), "47150e89000000ac", param);
        // Unboxes the shared contain-sub checkbox value, so that model field must hold a Boolean.
        boolean containSub = (boolean)dataModel.getValue(CONTAIN_SUB);

        Object value = this.dataModel.getValue(fieldAlias);
        if (!isMulBaseData) {
            if (value != null) {
                long id = ((DynamicObject) value).getLong("id");
                Long boId = (Long) ReportCenterAdminOrgFilterUtil.getAdminOrgBoId(Long.valueOf(id));
                adminOrgSummaryInfo.addAndClearOldAdminOrgId(boId);
            }
            adminOrgSummaryInfo.setDate(getDate());
            if (HRStringUtils.isNotEmpty(lastLevel)) {
                adminOrgSummaryInfo.setSummaryLevel(Integer.valueOf(lastLevel));
            }
            adminOrgSummaryInfo.setAuthorityInfo(authorityInfo);
        } else {
            if (value != null) {
                MulBasedataDynamicObjectCollection mulBasedataDynamicObjectCollection = (MulBasedataDynamicObjectCollection) value;
                List<Long> ids = mulBasedataDynamicObjectCollection.stream().map((row) -> row.getLong("fbasedataid_id")).collect(Collectors.toList());
                adminOrgSummaryInfo.setAdminOrgIds(ReportCenterAdminOrgFilterUtil.getAdminOrgBoIds(ids));
            }

            handlerWhereQFilter(rptFilterInfo, formId, authorityInfo, param);
        }

        this.handlerAdminOrgSummaryInfo(adminOrgSummaryInfo, fieldAlias, fieldPath, containSub, !isMulBaseData);
        rptFilterInfo.setAdminOrgSummaryInfo(adminOrgSummaryInfo);
        LOGGER.info("adminOrgSummaryInfo:{}", adminOrgSummaryInfo);
    }

    /**
     * Defaults to the current time. For each report row whose group name shows as a "tree", the
     * date comes from getDateValueByOrg; with several tree rows the last one wins. A missing
     * config or empty "filterdata" keeps the current time.
     */
    private Date getDate() {
        ReportManageConfigInfo reportManageConfigInfo = this.getReportManageConfigInfo(this.plugin.getView().getFormShowParameter());
        Date date = new Date();
        String data = (String)this.plugin.getView().getFormShowParameter().getCustomParam("filterdata");
        if (reportManageConfigInfo != null && !StringUtils.isEmpty(data)) {
            List<FilterBo> filterBos = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
            for (RowFieldInfo rowFieldInfo : reportManageConfigInfo.getRows()) {
                FieldInfo groupName = rowFieldInfo.getGroupName();
                if ("tree".equals(groupName.getDisplayMode())) {
                    date = this.getDateValueByOrg(groupName, filterBos);
                }
            }
        }

        return date;
    }

    /**
     * Adds nothing on the preview form, when no result comes back, or when the user has permission
     * on all orgs. With no permitted orgs, "1!=1" makes the query match no rows. Otherwise it adds
     * param "in" the permitted ids, for example "adminorg in (1, 2)".
     */
    private void handlerWhereQFilter(RptFilterInfo rptFilterInfo, String formId, AuthorityInfo authorityInfo, String param) {
        if (!"hrptmc_report_preview".equals(formId)) {
            AuthorizedOrgResult authorityOrgResult = AdminOrgCalHelper.getAuthorityOrgResult(authorityInfo);
            if (authorityOrgResult != null && !authorityOrgResult.isHasAllOrgPerm()) {
                List<Long> orgIds = authorityOrgResult.getHasPermOrgs();
                if (CollectionUtils.isEmpty(orgIds)) {
                    rptFilterInfo.addWhereQFilter(QFilter.of("1!=1"));
                } else {
                    rptFilterInfo.addWhereQFilter(new QFilter(param, "in", orgIds));
                }
            }
        }
    }

    /**
     * Returns null when the form has no entity metadata. Otherwise it returns the first publish
     * app, or the fixed app id string when the list is empty.
     */
    private static String getAppId(String formId) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(formId);
        if (mainEntityType == null) {
            return null;
        } else {
            List<String> publishAppList = mainEntityType.getPermissionControlType().getPublishApps();
            if (publishAppList.size() > 0) {
                return publishAppList.get(0);
            } else {
                return "2VKJ94YEM7AU";
            }
        }
    }

    /**
     * An org version date such as "alias_end" is split at its last "_" so that the range end is
     * used; "alias_start" uses the range start. Aliases may hold "_" themselves.
     */
    private Date getDateValueByOrg(FieldInfo column, List<FilterBo> filterBoList) {
        // Stays the current time when no filter matches the org version date alias.
        Date date = new Date();
        // Stays empty when the alias has no "_start" or "_end" suffix, so the range start is
        // chosen further down.
        String sp = "";
        String orgVersionDate = column.getOrgVersionDate();
        if (orgVersionDate.endsWith("_start") || orgVersionDate.endsWith("_end")) {
            sp = orgVersionDate.substring(orgVersionDate.lastIndexOf('_') + 1);
            orgVersionDate = orgVersionDate.substring(0, orgVersionDate.lastIndexOf('_'));
        }

        for (FilterBo filterBo : filterBoList) {
            if (filterBo.getFieldAlias().equals(orgVersionDate)) {
                // Date type "1" is a single date field, and its model value is used as is; a null
                // value keeps the previous date.
                if (HRStringUtils.equals(filterBo.getDateType(), "1")) {
                    Object versionDateValue = this.dataModel.getValue(orgVersionDate);
                    if (versionDateValue != null) {
                        date = (Date)versionDateValue;
                    }
                    continue;
                }

                // Other date types use the picker range cached under "_vestdate". The suffix "end"
                // picks the range end, anything else the start. An incomplete picker makes getDate
                // return nulls, so the result can be null.
                String vestDate = this.getPageCache(filterBo.getFieldAlias() + "_vestdate");
                if (vestDate != null) {
                    Date[] dateArr = this.getDate(filterBo);
                    date = "end".equals(sp) ? dateArr[1] : dateArr[0];
                }
            }
        }
        return date;
    }

    /**
     * Applies the custom QFilters passed by the caller; they are cached in the page after the first use.
     */
    @ExcludeFromJacocoGeneratedReport
    private boolean handleBizFilter(List<QFilter> onList, List<QFilter> whereList, List<QFilter> preIdxList, FilterBo filterBo) {
        // Only FilterBos flagged as both custom bo and custom QFilter are handled here. Returning
        // true tells handleQFilter to skip the entry, and false passes it on to the normal
        // processing.
        if(filterBo.getCustomBo() && filterBo.getCustomQFilter()){
            List<QFilter> whereCusQFilters = getQFilterFromCache(CACHE_WHERE_CUS_QFILTER);
            List<QFilter> onCusQFilters = getQFilterFromCache(CACHE_ON_CUS_QFILTER);
            // With both cache lists empty, this is the first use, and the filters come from the
            // "customQFilter" custom param map under the "where" and "on" keys.
            if (CollectionUtils.isEmpty(whereCusQFilters) && CollectionUtils.isEmpty(onCusQFilters)) {
                Map<String, List<QFilter>> customQFilter = ((Map) this.plugin.getView().getFormShowParameter().getCustomParam("customQFilter"));
                if (customQFilter == null) {
                    // Without that param the entry still counts as handled, and no filter is
                    // added.
                    return true;
                } else {
                    List<QFilter> whereQFilters = customQFilter.get("where");
                    if (whereQFilters != null) {
                        for (QFilter qFilter : whereQFilters){
                            // On first use, duplicates are found with contains(), which relies on
                            // QFilter equality.
                            if(!whereList.contains(qFilter)){
                                whereList.add(qFilter);
                            }
                            if(!preIdxList.contains(qFilter)){
                                preIdxList.add(qFilter);
                            }
                        }
                        // The where filters are stored in serialized form, so later calls rebuild
                        // them from the cache instead of the custom param.
                        List<String> serializeQFilters = whereQFilters.stream().map(QFilter::toSerializedString).collect(Collectors.toList());
                        this.putPageCache(CACHE_WHERE_CUS_QFILTER, SerializationUtils.toJsonString(serializeQFilters));
                    }
                    List<QFilter> onQFilters = customQFilter.get("on");
                    if (onQFilters != null) {
                        // On filters are added without a duplicate check on first use, then cached
                        // the same way.
                        onList.addAll(onQFilters);
                        List<String> serializeQFilters = onQFilters.stream().map(QFilter::toSerializedString).collect(Collectors.toList());
                        this.putPageCache(CACHE_ON_CUS_QFILTER, SerializationUtils.toJsonString(serializeQFilters));
                    }
                    return true;
                }
            } else {
                for (QFilter qFilter:whereCusQFilters) {
                    // Filters rebuilt from the cache are new objects, so duplicates are found by
                    // comparing serialized strings instead.
                    boolean isExist = whereList.stream().anyMatch(filter -> HRStringUtils.equals(filter.toSerializedString(), qFilter.toSerializedString()));
                    if(!isExist){
                        whereList.add(qFilter);
                    }
                    boolean isContain = preIdxList.stream().anyMatch(filter -> HRStringUtils.equals(filter.toSerializedString(), qFilter.toSerializedString()));
                    if(!isContain){
                        preIdxList.add(qFilter);
                    }
                }

                for (QFilter qFilter:onCusQFilters) {
                    boolean isContain = onList.stream().anyMatch(filter -> HRStringUtils.equals(filter.toSerializedString(), qFilter.toSerializedString()));
                    if(!isContain){
                        onList.add(qFilter);
                    }
                }
                return true;
            }
        }else{
            return false;
        }
    }

    /**
     * Adds one FilterBo's condition according to its filter type. Where filters mostly use the
     * alias prefix plus ".id", and preset-index filters the full alias. Single-date group filters
     * add on filters to onList, and group-field enums are queued in groupFieldInfo instead of
     * being filtered.
     */
    private void addQFilterByFilterBo(List<QFilter> onList, QFilter whereQFilter, QFilter preIdxQFilter,List<Map<Long,String>> groupFieldInfo, FilterBo filterBo,
                                      Object value, FilterType filterTypeByValue) {
        switch (filterTypeByValue) {
            case BASE_DATA:
            case HIS_BASE_DATA: {
                // Without a selected value a base data filter adds nothing.
                if(value == null){
                    return;
                }
                // The false flag builds the where form on the prefix ".id" property; the true flag
                // builds the preset-index form on the full alias.
                getBaseDataQFilter(false, whereQFilter, filterBo, value);
                getBaseDataQFilter(true, preIdxQFilter, filterBo, value);
                break;
            }
            case ADMIN_ORG: {
                if(value == null){
                    return;
                }
                boolean dataMul = filterBo.getBaseDataMul();
                if (dataMul) {
                    MulBasedataDynamicObjectCollection mulBasedataDynamicObjectCollection = (MulBasedataDynamicObjectCollection) value;
                    // Multi-select rows carry the chosen id in "fbasedataid_id", and an empty
                    // selection adds no condition.
                    Set<Object> ids = mulBasedataDynamicObjectCollection.stream().map(row -> row.get("fbasedataid_id")).collect(Collectors.toSet());

                    if (ids.size() > 0) {
                        // Selected org ids (with the orgs below them when sub-orgs count) are
                        // mapped to business object ids, so both forms filter on the same ids.
                        if (Boolean.TRUE.equals(dataModel.getValue(CONTAIN_SUB))) {
                            // When contain-sub is checked, sub-orgs are added before all ids are
                            // mapped to business object ids, so where and preset-index filter on
                            // the same ids.
                            ids = ReportCenterAdminOrgFilterUtil.getAdminOrgIdsWithSub(ids);
                        }
                        ids = ReportCenterAdminOrgFilterUtil.getAdminOrgBoIds(filterBo, ids);
                        // For example "org.name" gives where "org.id in ids" and preset-index
                        // "org.name in ids".
                        whereQFilter.and(new QFilter(
                                filterBo.getFieldAlias().substring(0, filterBo.getFieldAlias().lastIndexOf('.')) + ".id",
                                "in", ids));
                        preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), "in", ids));
                    }
                } else {
                    // Single select starts from the chosen org's "id" and follows the same sub-org
                    // expansion and id mapping.
                    Set<Object> ids = Sets.newHashSet(((DynamicObject) value).get("id"));
                    if (Boolean.TRUE.equals(dataModel.getValue(CONTAIN_SUB))) {
                        ids = ReportCenterAdminOrgFilterUtil.getAdminOrgIdsWithSub(ids);
                    }
                    ids = ReportCenterAdminOrgFilterUtil.getAdminOrgBoIds(filterBo, ids);
                    whereQFilter.and(new QFilter(filterBo.getFieldAlias().substring(0, filterBo.getFieldAlias().lastIndexOf('.')) + ".id",
                            "in", Lists.newArrayList(ids)));
                    preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), "in", Lists.newArrayList(ids)));
                }
                break;
            }

            case STRING: {
                // Text is a prefix match: "abc" becomes like "abc%". An empty string adds nothing.
                if(value != null){
                    if (StringUtils.isEmpty((String) value)) {
                        return;
                    }
                    whereQFilter.and(new QFilter(filterBo.getFieldAlias(), "like", value + "%"));
                    preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), "like", value + "%"));
                }
                break;
            }
            case DATE: {
                // The preset-index pass gets a throwaway list, so the group-date on filters from
                // the where pass are not added twice.
                handleDateQFilter(whereQFilter, filterBo, onList);
                handleDateQFilter(preIdxQFilter, filterBo, new ArrayList<>());
                break;
            }
            case ENUM: {
                // Null and empty values add nothing.
                if(null == value){
                    return;
                }
                if(ObjectUtils.isEmpty(value)){
                    return;
                }
                // Group-field enums are queued by group id, as in the query scheme path, and
                // filtered later by getGroupFieldQFilter.
                if(filterBo.getGroupField()){
                    HashMap<Long,String> groupFieldMap = new HashMap<>(16);
                    groupFieldMap.put(Long.parseLong(filterBo.getGroupFieldId()),(String)value);
                    groupFieldInfo.add(groupFieldMap);
                    break;
                }
                // Values are comma separated, and remove("") drops only the first empty entry. For
                // example ",a" splits to ["", "a"] and becomes ["a"], while trailing empties are
                // already dropped by split.
                String[] split = ((String) value).split(",");
                List<String> list = new ArrayList<>(Arrays.asList(split));
                list.remove("");
                if (list.size() == 0) {
                    break;
                }
                // Multi combo: each selected value must appear as ",v," inside the stored text, so
                // "a,b" needs both "%,a,%" and "%,b,%" to match.
                if(HRStringUtils.equals(filterBo.getControlType(),FieldControlType.MUL_COMBO.getValue())){
                    QFilter qFilter = QFilter.of("1=1");
                    for (String s : list){
                        qFilter.and(new QFilter(filterBo.getFieldAlias(), "like",
                                "%,"+s+",%"));
                    }
                    whereQFilter.and(qFilter);
                    preIdxQFilter.and(qFilter);
                }else{
                    // Other enum controls match any of the selected values.
                    whereQFilter.and(new QFilter(filterBo.getFieldAlias(), "in", list));
                    preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), "in", list));
                }

                break;
            }
            case ADMIN_DIVISION: {
                if(value != null){
                    whereQFilter.and(new QFilter(filterBo.getFieldAlias(), "=", value));
                    preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), "=", value));
                }
                break;
            }
            case NUMBER: {
                // The operator comes from the "_opt" model field, and nothing is added without
                // one. Values are rounded to 2 places, HALF_UP, before comparing; for example
                // 2.345 becomes 2.35.
                String opt = (String) this.dataModel.getValue(filterBo.getFieldAlias() + "_" + "opt");
                if (StringUtils.isNotEmpty(opt)) {
                    // "between" bounds are each optional, so only a begin bound gives ">= begin"
                    // alone.
                    if ("between".equals(opt)) {
                        BigDecimal beginNumber = (BigDecimal) this.dataModel.getValue(filterBo.getFieldAlias() + "_" + "beginnumber");
                        if (beginNumber != null) {
                            beginNumber = beginNumber.setScale(2, RoundingMode.HALF_UP);
                            whereQFilter.and(new QFilter(filterBo.getFieldAlias(), ">=", beginNumber));
                            preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), ">=", beginNumber));
                        }

                        BigDecimal endNumber = (BigDecimal) this.dataModel.getValue(filterBo.getFieldAlias() + "_" + "endnumber");
                        if (endNumber != null) {
                            endNumber = endNumber.setScale(2, RoundingMode.HALF_UP);
                            whereQFilter.and(new QFilter(filterBo.getFieldAlias(), "<=", endNumber));
                            preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), "<=", endNumber));
                        }
                    } else {
                        // The panel's "==" is turned into QFilter's "="; other operators are
                        // passed through as they stand.
                        if ("==".equals(opt)) {
                            opt = "=";
                            if(value != null){
                                BigDecimal newValue = ((BigDecimal) value).setScale(2, RoundingMode.HALF_UP);
                                whereQFilter.and(new QFilter(filterBo.getFieldAlias(), opt, newValue));
                                preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), opt, newValue));
                            }
                        }else{
                            if (value != null) {
                                BigDecimal newValue = ((BigDecimal) value).setScale(2, RoundingMode.HALF_UP);
                                whereQFilter.and(new QFilter(filterBo.getFieldAlias(), opt, newValue));
                                preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), opt, newValue));
                            }
                        }


                    }
                }
                break;
            }
            case BOOLEAN: {
                    // Boolean fields are compared with the text "1" or "0".
                    whereQFilter.and(new QFilter(filterBo.getFieldAlias(), "=", (boolean) value ? "1" : "0"));
                    preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), "=", (boolean) value ? "1" : "0"));
                break;
            }
            case BASE_DATA_ENUM: {
                // Selected F7 ids are cached as a JSON string list under "_selectF7". One empty
                // entry and one null are removed before ReportCenterPublishService.getIds converts
                // them.
                String selectF7 = getPageCache(filterBo.getFieldAlias() + "_selectF7");
                if(HRStringUtils.isNotEmpty(selectF7)){
                    List<String> ids = SerializationUtils.fromJsonStringToList(selectF7, String.class);
                    ids.remove("");
                    ids.remove(null);
                    if (ids.size() > 0) {
                        List<Object> idList = ReportCenterPublishService.getIds(ids);
                        whereQFilter.and(new QFilter(
                                filterBo.getFieldAlias().substring(0, filterBo.getFieldAlias().lastIndexOf('.')) + ".id",
                                "in", idList));
                        preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), "in", idList));
                    }
                }

                break;
            }
            default:
                break;
        }

    }

    /**
     * Returns the start and end of the cached picker range, worked out by handlerDateByYear. Both
     * stay null when nothing is cached, the content is empty, any range item is blank, the picker
     * type is missing, or parsing fails with an IOException, which is logged.
     */
    @ExcludeFromJacocoGeneratedReport
    private Date[] getDate(FilterBo filterBo) {
        Date[] dateByYear = {null, null};
        String vestDate = this.getPageCache(filterBo.getFieldAlias() + "_vestdate");
        if (vestDate == null) {
            return dateByYear;
        }
        try {
            // The cached JSON holds "datePickerType" and "datePickerContent", and the content is a
            // string or a list of strings.
            Map<String, Object> vestDateMap = (Map<String, Object>) HRJSONUtils.cast(vestDate, Map.class);
            String datePickerType = (String) vestDateMap.get("datePickerType");
            Object datePickerContent = vestDateMap.get("datePickerContent");
            if (datePickerContent instanceof String && HRStringUtils.isEmpty((String) datePickerContent)) {
                return dateByYear;
            }
            if (datePickerContent instanceof List) {
                if (CollectionUtils.isEmpty((List<String>) datePickerContent)) {
                    return dateByYear;
                }
                List<String> list = (List<String>) datePickerContent;
                // an incomplete date range is ignored
                for (String item : list) {
                    if (HRStringUtils.isEmpty(item)) {
                        return dateByYear;
                    }
                }
            }
            if (HRStringUtils.isEmpty(datePickerType)) {
                return dateByYear;
            }
            handlerDateByYear(dateByYear,filterBo.getTimeZoneInfo(), datePickerType, datePickerContent);
        } catch (IOException e) {
            LOGGER.error(e);
        }
        return dateByYear;
    }

    /**
     * The flag picks the preset-index form (full alias) or the where form (alias prefix plus
     * ".id"). A single-select virtual entity field keeps the full alias in both, and a null id
     * adds no condition.
     */
    private void getBaseDataQFilter(boolean handlePresetIndexQFilter, QFilter qFilter, FilterBo filterBo, Object value) {
        boolean baseDataMul = filterBo.getBaseDataMul();
        if (baseDataMul) {
            MulBasedataDynamicObjectCollection mulBasedataDynamicObjectCollection = (MulBasedataDynamicObjectCollection) value;
            Set<Object> ids = mulBasedataDynamicObjectCollection.stream().map(row -> row.get("fbasedataid_id")).collect(Collectors.toSet());

            if (ids.size() > 0) {
                if (handlePresetIndexQFilter) {
                    qFilter.and(new QFilter(filterBo.getFieldAlias(), "in", ids));
                } else {
                    String propertyPrefix = filterBo.getFieldAlias().substring(0, filterBo.getFieldAlias().lastIndexOf('.'));
                    qFilter.and(new QFilter(propertyPrefix + ".id", "in", ids));
                }
            }
        } else {
            Object id = ((DynamicObject) value).get("id");
            if (id != null) {
                if (handlePresetIndexQFilter) {
                    qFilter.and(new QFilter(filterBo.getFieldAlias(), "=", id));
                } else {
                    if(filterBo.getVirtualEntityField()){
                        qFilter.and(new QFilter(filterBo.getFieldAlias(), "=", id));
                    }else{
                        String propertyPrefix = filterBo.getFieldAlias().substring(0, filterBo.getFieldAlias().lastIndexOf('.'));
                        qFilter.and(new QFilter(propertyPrefix + ".id", "=", id));
                    }
                }
            }
        }
    }

    /**
     * Date type "1" expands the single model date into a pair through
     * FilterVestDateUtils.getDateByValue. A plain field then gets ">= start" and "<= end". A group
     * date instead adds on filters that keep a record whose begin is at or before the end and
     * whose end is at or after the start, which is an overlap test, and then goes on to the cached
     * picker handling.
     */
    @ExcludeFromJacocoGeneratedReport
    private void handleDateQFilter(QFilter qFilter, FilterBo filterBo, List<QFilter> onList) {
        if (HRStringUtils.equals(filterBo.getDateType(), "1")) {
            Object value = this.dataModel.getValue(filterBo.getFieldAlias());
            if (value == null) {
                return;
            }
            Date[] dates = new Date[2];
            FilterVestDateUtils.getDateByValue((Date) value, dates,filterBo.getTimeZoneInfo());
            if (!filterBo.getGroupDate()) {
                qFilter.and(new QFilter(filterBo.getFieldAlias(), ">=", dates[0])).and(new QFilter(filterBo.getFieldAlias(), "<=", dates[1]));
                return;
            } else {
                String beginDate = filterBo.getBeginDate();
                String endDate = filterBo.getEndDate();
                QFilter beginQFilter = new QFilter(beginDate, "<=", dates[1]);
                QFilter endQFilter = new QFilter(endDate, ">=", dates[0]);
                onList.add(beginQFilter);
                onList.add(endQFilter);
            }
        }
        // Picker ranges come from the page cache; the same empty-content and blank-item rules as
        // getDate apply before the ">=" and "<=" bounds are added.
        String vestDate = this.getPageCache(filterBo.getFieldAlias() + "_vestdate");
        if (vestDate == null) {
            return;
        }
        try {
            Map<String, Object> vestDateMap = (Map<String, Object>) HRJSONUtils.cast(vestDate, Map.class);
            String datePickerType = (String) vestDateMap.get("datePickerType");
            Object datePickerContent = vestDateMap.get("datePickerContent");
            if (datePickerContent instanceof String && HRStringUtils.isEmpty((String) datePickerContent)) {
                return;
            }
            if (datePickerContent instanceof List) {
                if (CollectionUtils.isEmpty((List<String>) datePickerContent)) {
                    return;
                }
                List<String> list = (List<String>) datePickerContent;
                // an incomplete date range is ignored
                for (String item : list) {
                    if (HRStringUtils.isEmpty(item)) {
                        return;
                    }
                }
            }
            if (HRStringUtils.isEmpty(datePickerType)) {
                return;
            }
            Date[] dateByYear = new Date[2];
            handlerDateByYear(dateByYear,filterBo.getTimeZoneInfo(), datePickerType, datePickerContent);
            qFilter.and(new QFilter(filterBo.getFieldAlias(), ">=", dateByYear[0])).and(new QFilter(filterBo.getFieldAlias(), "<=", dateByYear[1]));
        } catch (IOException e) {
            LOGGER.error(e);
        }
    }

    /**
     * Dispatches on picker type: "year", "month" and "quarter" take string content, and any type
     * starting with "timescope" takes a list. Other types leave the array unchanged.
     */
    private void handlerDateByYear(Date[] dateByYear,TimeZoneInfo timeZoneInfo, String datePickerType, Object datePickerContent) {
        if (HRStringUtils.equals(datePickerType, "year")) {
            FilterVestDateUtils.getDateByYear(dateByYear, (String) datePickerContent, timeZoneInfo);
        } else if (HRStringUtils.equals(datePickerType, "month")) {
            FilterVestDateUtils.getDateByMonth(dateByYear, (String) datePickerContent, timeZoneInfo);
        } else if (HRStringUtils.equals(datePickerType, "quarter")) {
            FilterVestDateUtils.getDateByQuarter(dateByYear, (String) datePickerContent, timeZoneInfo);
        } else if (HRStringUtils.isNotEmpty(datePickerType) && datePickerType.startsWith("timescope")) {
            FilterVestDateUtils.getDateByScope(dateByYear, (List<String>) datePickerContent, timeZoneInfo);
        }
    }

    public List<FilterBo> getFilterBoList(FormShowParameter formShowParameter, ReportManageConfigInfo reportManageConfigInfo) {
        // The config's own filter list is modified. Each custom FilterBo is inserted at its own
        // index, so for example [A, B] plus C at index 1 becomes [A, C, B]; an index beyond the
        // list size throws.
        List<FilterBo> filterBoList = reportManageConfigInfo.getFilter();
        List<FilterBo> filterBos = getCustomFilter(formShowParameter);
        for(FilterBo filterBo: filterBos){
            filterBoList.add(filterBo.getIndex(),filterBo);
        }
        return filterBoList;
    }


    /**
     * After merging custom filters, a user display scheme filter is added when the report is not a
     * preview and the scheme is shown. The list is then sorted by index, base data enum data is
     * set, and the list is stored as "filterdata" for the later calls before the panel controls
     * are built.
     */
    public Map<String, Object> getFilterControl(FormShowParameter formShowParameter, ReportManageConfigInfo reportManageConfigInfo) {
        List<FilterBo> filterBoList = getFilterBoList(formShowParameter, reportManageConfigInfo);
        if(!isReportPreview(formShowParameter)){
            DisplaySchemeInfo displaySchemeInfo = getReportManageConfigInfo(formShowParameter).getReportConfig().getDisplaySchemeInfo();
            if (ReportDisplayHelper.isShowDisplayScheme(displaySchemeInfo)) {
                filterBoList.add(FilterBoUtils.getUserdispscmFilterBo());
            }
        }
        // List.sort is stable, so entries with equal indexes keep their merged order.
        filterBoList.sort(Comparator.comparingInt(FilterBo::getIndex));
        ReportCenterPublishService.setBaseDataEnum(formShowParameter,filterBoList);
        formShowParameter.setCustomParam(FILTER_DATA, SerializationUtils.toJsonString(filterBoList));
        String openFrom = (String)formShowParameter.getCustomParam("openFrom");
        return createFilterControl(filterBoList, openFrom);
    }

    private Map<String, Object> createFilterControl(List<FilterBo> filterBoList, String openFrom) {
        // Only the items of the built panel are sent, under the id "filterflexpanelap".
        FlexPanelAp headAp = createDynamicPanel(filterBoList, false, openFrom);
        Map<String, Object> mapHead = new HashMap<>(16);
        mapHead.put("id", "filterflexpanelap");
        mapHead.put("items", headAp.createControl().get("items"));
        return mapHead;
    }

    private List<FilterBo> getCustomFilter(FormShowParameter formShowParameter) {
        // The "customData" custom param is cast directly to a FilterBo list, and a missing param
        // gives an empty list.
        Object customData = formShowParameter.getCustomParam("customData");
        if (customData != null) {
            return (List<FilterBo>) customData;
        }
        return new ArrayList<>();
    }

    /**
     * Number filters get the controls from FieldApUtils.getNumberAp2, and other filters one field
     * each. Every admin org filter adds the shared contain-sub checkbox, and single-select ones
     * with org level also add the last-level combo.
     */
    public FlexPanelAp createDynamicPanel(List<FilterBo> filterBos, boolean isBind, String openFrom) {
        FlexPanelAp headPanelAp = new FlexPanelAp();
        headPanelAp.setKey("headAp");
        for (FilterBo filterBo : filterBos) {
            if ("number".equals(filterBo.getFilterType())) {
                List<ControlAp<?>> numberAp = FieldApUtils.getNumberAp2(filterBo, "#FAFAFA");
                headPanelAp.getItems().addAll(numberAp);
            } else {
                FieldAp fieldAp = FieldApUtils.getFilterAp(filterBo, openFrom);
                headPanelAp.getItems().add(fieldAp);
            }
            if (HRStringUtils.equals(filterBo.getFilterType(), "adminorg")) {
                FieldAp checkBox = FieldApUtils.getContainSubAp(CONTAIN_SUB);
                headPanelAp.getItems().add(checkBox);
                // With isBind, a contain-sub setting of "2" shows the checkbox, enabled only when
                // the filter has a default value. Any other setting hides it and sets it to true
                // only for "0".
                if (isBind) {
                    if (filterBo.getContainSub().equals("2")) {
                        plugin.getView().setVisible(Boolean.TRUE, new String[]{CONTAIN_SUB});
                        plugin.getView().setEnable(Boolean.valueOf(HRStringUtils.isNotEmpty(filterBo.getBdDefaultValue())), new String[]{CONTAIN_SUB});
                    } else {
                        plugin.getView().setVisible(Boolean.FALSE, new String[]{CONTAIN_SUB});
                        plugin.getView().getModel().setValue(CONTAIN_SUB, filterBo.getContainSub().equals("0"));
                    }
                }

                if(!filterBo.getBaseDataMul()&&filterBo.getOrgLevel()){
                    FieldAp comboAp = FieldApUtils.getLastLevelAp(LAST_LEVEL);
                    headPanelAp.getItems().add(comboAp);
                }
            }

        }

        return headPanelAp;
    }

    /**
     * The summary of chosen values is pushed both to the "filtercustomcontrolap" custom control
     * and, with type "customValue" and a timestamp, through invokeSchemeControl.
     */
    public void getFilterValue() {
        String data = (String) plugin.getView().getFormShowParameter().getCustomParam(FILTER_DATA);
        if (StringUtils.isEmpty(data)) {
            return;
        }
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        List<FilterValueBo> filterValueBoList = getFilterValueBoList(filterBoList);
        CustomControl customControl = (CustomControl) this.plugin.getControl("filtercustomcontrolap");
        customControl.setData(filterValueBoList);
        Map<String, Object> map = Maps.newLinkedHashMapWithExpectedSize(16);
        map.put("type", "customValue");
        map.put("timestr", System.currentTimeMillis());
        map.put("filterValueBoList", filterValueBoList);
        this.invokeSchemeControl(map);
    }

    /**
     * Builds one display entry per filter that has a value. Custom filters are skipped except the
     * user display scheme filter, and a filter whose text comes out empty or null is left out.
     */
    private List<FilterValueBo> getFilterValueBoList(List<FilterBo> filterBoList) {
        List<FilterValueBo> filterValueBoList = Lists.newArrayListWithCapacity(filterBoList.size());
        for (FilterBo filterBo : filterBoList) {
            Object value = this.dataModel.getValue(filterBo.getFieldAlias());
            if (!HRStringUtils.equals(filterBo.getBaseDataNum(), "userdispscm") && filterBo.getCustomBo()) {
                continue;
            }
            String filterType = filterBo.getFilterType();
            FilterType filterTypeByValue = FilterType.getFilterTypeByValue(filterType);
            String filterText = "";

            switch (filterTypeByValue) {
                case BASE_DATA:
                case HIS_BASE_DATA:
                case ADMIN_ORG: {
                    if (value == null) {
                        continue;
                    }
                    filterText = getBaseDataName(filterBo, value);
                    break;
                }

                case STRING: {
                    if (value == null) {
                        continue;
                    }
                    if (StringUtils.isNotEmpty((String) value)) {
                        filterText = (String) value;
                    }
                    break;
                }

                case DATE: {
                    if (HRStringUtils.equals(filterBo.getDateType(), "1")) {
                        if (value == null) {
                            continue;
                        }
                        // A single date is shown as yyyy-MM-dd, and a picker range is shown from
                        // its cached content.
                        filterText = HRDateTimeUtils.format((Date) value, "yyyy-MM-dd");
                    } else {
                        String vestDate = this.getPageCache(filterBo.getFieldAlias() + "_vestdate");
                        if (vestDate == null) {
                            continue;
                        }
                        try {
                            Map<String, Object> dateMap = HRJSONUtils.cast(vestDate, Map.class);
                            String datePickerType = (String) dateMap.get("datePickerType");
                            Object datePickerContent = dateMap.get("datePickerContent");
                            if (datePickerContent instanceof String && HRStringUtils.isEmpty((String) datePickerContent)
                                    || datePickerContent instanceof List && CollectionUtils.isEmpty((List<String>) datePickerContent)) {
                                continue;
                            }
                            // Year, month and quarter content is shown as cached, while a time
                            // scope list ["A", "B"] is shown as "A-B".
                            if (HRStringUtils.equals(datePickerType, "year") || HRStringUtils.equals(datePickerType, "month") || HRStringUtils.equals(datePickerType, "quarter")) {
                                filterText = (String) datePickerContent;
                            } else if (HRStringUtils.isNotEmpty(datePickerType) && datePickerType.startsWith("timescope")) {
                                List<String> datePickerContentList = (List<String>) datePickerContent;
                                filterText = datePickerContentList.get(0) + "-" + datePickerContentList.get(1);
                            }
                        } catch (IOException e) {
                            LOGGER.error(e);
                        }
                    }
                    break;
                }

                case ENUM: {
                    if (value == null) {
                        continue;
                    }
                    if (HRStringUtils.isEmpty((String) value)) {
                        continue;
                    }
                    StringBuilder sb = new StringBuilder();
                    String[] split = ((String) value).split(",");
                    List<String> list = new ArrayList<>(Arrays.asList(split));
                    String fieldPath = filterBo.getFieldPath();
                    // split date parts (quarter, month, day), group fields, then plain enum fields
                    if (HRStringUtils.isNotEmpty(fieldPath) && fieldPath.contains("!")) {
                        for (String valueStr : list) {
                            if (HRStringUtils.equals(valueStr, SplitDateTypeEnum.SN_QUARTER.getKey()) || HRStringUtils.equals(valueStr, SplitDateTypeEnum.FN_QUARTER.getKey())) {
                                sb.append(QuarterTypeEnum.getEnum(valueStr)).append(",");
                            } else if (HRStringUtils.equals(valueStr, SplitDateTypeEnum.SN_MONTH.getKey()) || HRStringUtils.equals(valueStr, SplitDateTypeEnum.FN_MONTH.getKey())) {
                                sb.append(MonthTypeEnum.getEnum(valueStr)).append(",");
                            } else if (HRStringUtils.equals(valueStr, SplitDateTypeEnum.SN_DAY.getKey()) || HRStringUtils.equals(valueStr, SplitDateTypeEnum.FN_DAY.getKey())) {
                                sb.append(DayTypeEnum.getEnum(valueStr)).append(",");
                            }
                        }
                    } else if (filterBo.getGroupField()) {
                        // Group-field values are shown by the localized "name" of the group enum
                        // whose "number" equals the value.
                        ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo(this.plugin.getView().getFormShowParameter());
                        List<Map<String, Object>> groupFieldEnums = AnObjGroupFieldService.getInstance().getGroupFieldEnums(reportManageConfigInfo.getAssignObj(), filterBo.getFieldAlias());
                        for (String valueStr : list) {
                            for (Map<String, Object> groupFieldEnum : groupFieldEnums) {
                                if (HRStringUtils.equals(valueStr, (String) groupFieldEnum.get("number"))) {
                                    sb.append(((LocaleString) groupFieldEnum.get("name")).getLocaleValue()).append(",");
                                }
                            }

                        }
                    }
                    else if (!filterBoList.isEmpty() && null != filterBoList.get(0).getFieldId()) {
                        // Plain enums find the analysis object through the first filter's field
                        // id, then show each value by its matching enum item's localized name.
                        Long anObjId = AnalyseObjectService.getInstance().getAnObjId(Long.parseLong(filterBoList.get(0).getFieldId()));
                        AnObjEnumFieldHandler enumFieldHandler = new AnObjEnumFieldHandler(anObjId, new MainEntityTypeUtil());
                        List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems = enumFieldHandler.getEnumItems(filterBo.getFieldNumber(), filterBo.getEntityNumber());
                        for(String valueStr: list){
                            for (AnObjEnumFieldHandler.AnObjEnumItem enumItem : enumItems) {
                                if(HRStringUtils.equals(valueStr,enumItem.getValue())){
                                    sb.append(enumItem.getName().getLocaleValue()).append(",");
                                }
                            }
                        }
                    }

                    // Drops the trailing comma, for example "x,y," becomes "x,y".
                    filterText = sb.toString();
                    if (filterText.length() > 0) {
                        filterText = filterText.substring(0, filterText.length() - 1);
                    }

                    break;
                }

                case NUMBER: {
                    String opt = (String) this.dataModel.getValue(filterBo.getFieldAlias() + "_" + "opt");
                    if (StringUtils.isNotEmpty(opt)) {
                        if ("between".equals(opt)) {
                            BigDecimal beginNumber = (BigDecimal) this.dataModel.getValue(filterBo.getFieldAlias() + "_" + "beginnumber");
                            if (beginNumber != null) {
                                beginNumber = beginNumber.setScale(2, RoundingMode.HALF_UP);
                            }
                            BigDecimal endNumber = (BigDecimal) this.dataModel.getValue(filterBo.getFieldAlias() + "_" + "endnumber");
                            if (endNumber != null) {
                                endNumber = endNumber.setScale(2, RoundingMode.HALF_UP);
                            }
                            // A range is shown as the operator name, then the begin and end values
                            // joined by "~", each rounded to 2 places.
                            filterText = EnumOperatorEnum.getName(opt) + beginNumber + "~" + endNumber;
                        } else {
                            if (value != null) {
                                BigDecimal number = (BigDecimal) value;
                                filterText = EnumOperatorEnum.getName(opt) + number.setScale(2, RoundingMode.HALF_UP);
                            }
                        }
                    }
                    break;
                }
                case BOOLEAN: {
                    Boolean flag = (Boolean) value;
                    // Booleans are shown as the localized yes or no texts.
                    filterText = flag ? ResManager.loadKDString("\u662f", "ReportManageUtil_1", "hrmp-hrptmc-formplugin",
                            new Object[0]) : ResManager.loadKDString("\u5426", "ReportManageUtil_2", "hrmp-hrptmc-formplugin",
                            new Object[0]);
                    break;
                }
                case BASE_DATA_ENUM: {
                    String selectF7 = getPageCache(filterBo.getFieldAlias() + "_selectF7");
                    if (HRStringUtils.isNotEmpty(selectF7)) {
                        List<String> ids = SerializationUtils.fromJsonStringToList(selectF7, String.class);
                        ids.remove("");
                        ids.remove(null);
                        List<EsF7QueryResult> esF7QueryResultList = filterBo.getEsF7QueryResultList();
                        if (ids.size() > 0 && !CollectionUtils.isEmpty(esF7QueryResultList)) {
                            // Shows the localized names of the filter's cached F7 results whose
                            // id, as text, is among the selected ids, joined by ",".
                            List<EsF7QueryResult> collect = esF7QueryResultList.stream().filter(esF7QueryResult -> ids.contains(String.valueOf((Object) esF7QueryResult.getId()))).collect(Collectors.toList());
                            List<String> nameList = collect.stream().map(esF7QueryResult -> esF7QueryResult.getName().getLocaleValue()).collect(Collectors.toList());
                            filterText = String.join(",", nameList);
                        }

                    }
                    break;
                }
                default:
                    break;
            }
            if (StringUtils.isNotEmpty(filterText)) {
                FilterValueBo filterValueBo = new FilterValueBo(filterBo.getFieldAlias(), filterBo.getFilterAlias(), filterText);
                filterValueBo.setTimeStr(String.valueOf(System.currentTimeMillis()));
                filterValueBoList.add(filterValueBo);
            }
        }
        return filterValueBoList;
    }

    /**
     * A multi-select value queries the base data entity named by the filter's base data number for
     * the names of the selected ids, joined by ","; an empty selection returns null and the filter
     * is left out. A single-select value returns its "name" property.
     */
    private String getBaseDataName(FilterBo filterBo, Object value) {
        if (filterBo.getBaseDataMul()) {
            MulBasedataDynamicObjectCollection mulBasedataDynamicObjectCollection = (MulBasedataDynamicObjectCollection) value;
            Set<Object> ids = mulBasedataDynamicObjectCollection.stream().map(row -> row.get("fbasedataid_id")).collect(Collectors.toSet());
            if (CollectionUtils.isEmpty(ids)) {
                return null;
            }
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(filterBo.getBaseDataNum());
            DynamicObject[] names = hrBaseServiceHelper.query("name", new QFilter[]{new QFilter("id", "in", ids)});
            List<String> nameList = Arrays.stream(names).map(row -> row.getString("name")).collect(Collectors.toList());
            return String.join(",", nameList);
        } else {
            return ((DynamicObject) value).getString("name");
        }
    }
}

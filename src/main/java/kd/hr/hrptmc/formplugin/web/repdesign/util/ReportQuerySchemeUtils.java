/*
 * Builds what a report's query-scheme panel needs: the saved schemes the current user can see, the
 * fields that can be filtered, and the operators allowed for each kind of field. getScheme is the
 * entry point. It loads schemes through getSchemeBo, builds the field list through getFieldList
 * and the operator map through getOperatorList, and puts each result under a fixed key in the
 * caller's map. getFieldList merges filter entries, row dimensions, columns and legend fields into
 * one list. A shared list of keys keeps the same field from being added twice. For pages opened
 * from sharing or subscription, it also attaches base-data values queried through
 * EsF7QueryService. openShareSchemeForm opens the modal share form, whose close is reported back
 * under CALLBACK_KEY_SHARE_SCHEME.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.center.query.EsF7QueryService;
import kd.hr.hrptmc.business.center.utils.ReportCenterAdminOrgFilterUtil;
import kd.hr.hrptmc.business.center.utils.ReportCenterUtil;
import kd.hr.hrptmc.business.repdesign.ReportPreViewService;
import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.center.EsF7QueryParam;
import kd.hr.hrptmc.common.model.center.EsF7QueryResult;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.OperatorInfo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeFieldBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeValueBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.enums.EnumOperatorEnum;

/**
 * Singleton reached through getInstance, since the constructor is private; the one instance owns
 * the operator lists that getOperatorList rebuilds on each call.
 */
public class ReportQuerySchemeUtils implements ReportManageConstants {
    /**
     * Used by querySchemeByEs to log how many base-data results each query returned.
     */
    private static final Log LOGGER = LogFactory.getLog(ReportQuerySchemeUtils.class);

    /**
     * Created eagerly when the class loads, so getInstance needs no lazy setup or null check.
     */
    private static final ReportQuerySchemeUtils INSTANCE = new ReportQuerySchemeUtils();
    /**
     * getOperatorList empties and refills these ten lists on every call, partly through
     * setDateList and setYearList. Callers get copies in the returned map, never the lists
     * themselves. The capacity of 16 is only a starting size: the date list grows past it to 36
     * entries.
     */
    private final List<OperatorInfo> dateOperatorList = Lists.newArrayListWithCapacity(16);
    private final List<OperatorInfo> yearOperatorList = Lists.newArrayListWithCapacity(16);
    private final List<OperatorInfo> quarterOperatorList = Lists.newArrayListWithCapacity(16);
    private final List<OperatorInfo> monthOperatorList = Lists.newArrayListWithCapacity(16);
    private final List<OperatorInfo> enumOperatorList = Lists.newArrayListWithCapacity(16);
    private final List<OperatorInfo> dateEnumOperatorList = Lists.newArrayListWithCapacity(16);
    private final List<OperatorInfo> baseDataOperatorList = Lists.newArrayListWithCapacity(16);
    private final List<OperatorInfo> booleanOperatorList = Lists.newArrayListWithCapacity(16);
    private final List<OperatorInfo> textOperatorList = Lists.newArrayListWithCapacity(16);
    private final List<OperatorInfo> numberOperatorList = Lists.newArrayListWithCapacity(16);
    /**
     * Action id given to the CloseCallBack in openShareSchemeForm, so the plugin's close handler
     * can tell when the share-scheme form returns.
     */
    public static final String CALLBACK_KEY_SHARE_SCHEME = "sharescheme";

    private ReportQuerySchemeUtils() {
    }

    public static ReportQuerySchemeUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The singleton's shared lists are cleared and refilled on every call, and the returned map
     * holds copies of those lists. Calls run one at a time, so they never write to the same lists
     * together.
     */
    private synchronized Map<String, List<OperatorInfo>> getOperatorList() {
        // Text fields get eight operators: equality, the two null checks and four substring
        // matches; there is no IN or NOT_IN here.
        textOperatorList.clear();
        textOperatorList.add(new OperatorInfo(EnumOperatorEnum.EQUAL.getName(), EnumOperatorEnum.EQUAL.getValue()));
        textOperatorList.add(new OperatorInfo(EnumOperatorEnum.NOT_EQUAL.getName(), EnumOperatorEnum.NOT_EQUAL.getValue()));
        textOperatorList.add(new OperatorInfo(EnumOperatorEnum.IS_NULL.getName(), EnumOperatorEnum.IS_NULL.getValue()));
        textOperatorList.add(new OperatorInfo(EnumOperatorEnum.IS_NOT_NULL.getName(), EnumOperatorEnum.IS_NOT_NULL.getValue()));
        textOperatorList.add(new OperatorInfo(EnumOperatorEnum.CONTAINS.getName(), EnumOperatorEnum.CONTAINS.getValue()));
        textOperatorList.add(new OperatorInfo(EnumOperatorEnum.NOT_CONTAINS.getName(), EnumOperatorEnum.NOT_CONTAINS.getValue()));
        textOperatorList.add(new OperatorInfo(EnumOperatorEnum.STARTS_WITH.getName(), EnumOperatorEnum.STARTS_WITH.getValue()));
        textOperatorList.add(new OperatorInfo(EnumOperatorEnum.ENDS_WITH.getName(), EnumOperatorEnum.ENDS_WITH.getValue()));

        // Base-data fields list IN and NOT_IN first, then the same equality, null and contains
        // operators that enum fields get. The order written here is the order kept in the copy the
        // caller receives.
        baseDataOperatorList.clear();
        baseDataOperatorList.add(new OperatorInfo(EnumOperatorEnum.IN.getName(), EnumOperatorEnum.IN.getValue()));
        baseDataOperatorList.add(new OperatorInfo(EnumOperatorEnum.NOT_IN.getName(), EnumOperatorEnum.NOT_IN.getValue()));
        baseDataOperatorList.add(new OperatorInfo(EnumOperatorEnum.EQUAL.getName(), EnumOperatorEnum.EQUAL.getValue()));
        baseDataOperatorList.add(new OperatorInfo(EnumOperatorEnum.NOT_EQUAL.getName(), EnumOperatorEnum.NOT_EQUAL.getValue()));
        baseDataOperatorList.add(new OperatorInfo(EnumOperatorEnum.IS_NULL.getName(), EnumOperatorEnum.IS_NULL.getValue()));
        baseDataOperatorList.add(new OperatorInfo(EnumOperatorEnum.IS_NOT_NULL.getName(), EnumOperatorEnum.IS_NOT_NULL.getValue()));
        baseDataOperatorList.add(new OperatorInfo(EnumOperatorEnum.CONTAINS.getName(), EnumOperatorEnum.CONTAINS.getValue()));
        baseDataOperatorList.add(new OperatorInfo(EnumOperatorEnum.NOT_CONTAINS.getName(), EnumOperatorEnum.NOT_CONTAINS.getValue()));

        // Enum fields get the same eight operators as base data, but with EQUAL and NOT_EQUAL
        // first.
        enumOperatorList.clear();
        enumOperatorList.add(new OperatorInfo(EnumOperatorEnum.EQUAL.getName(), EnumOperatorEnum.EQUAL.getValue()));
        enumOperatorList.add(new OperatorInfo(EnumOperatorEnum.NOT_EQUAL.getName(), EnumOperatorEnum.NOT_EQUAL.getValue()));
        enumOperatorList.add(new OperatorInfo(EnumOperatorEnum.IN.getName(), EnumOperatorEnum.IN.getValue()));
        enumOperatorList.add(new OperatorInfo(EnumOperatorEnum.NOT_IN.getName(), EnumOperatorEnum.NOT_IN.getValue()));
        enumOperatorList.add(new OperatorInfo(EnumOperatorEnum.IS_NULL.getName(), EnumOperatorEnum.IS_NULL.getValue()));
        enumOperatorList.add(new OperatorInfo(EnumOperatorEnum.IS_NOT_NULL.getName(), EnumOperatorEnum.IS_NOT_NULL.getValue()));
        enumOperatorList.add(new OperatorInfo(EnumOperatorEnum.CONTAINS.getName(), EnumOperatorEnum.CONTAINS.getValue()));
        enumOperatorList.add(new OperatorInfo(EnumOperatorEnum.NOT_CONTAINS.getName(), EnumOperatorEnum.NOT_CONTAINS.getValue()));

        // Enum-style date parts get the enum operators minus CONTAINS and NOT_CONTAINS, six
        // entries in all.
        dateEnumOperatorList.clear();
        dateEnumOperatorList.add(new OperatorInfo(EnumOperatorEnum.EQUAL.getName(), EnumOperatorEnum.EQUAL.getValue()));
        dateEnumOperatorList.add(new OperatorInfo(EnumOperatorEnum.NOT_EQUAL.getName(), EnumOperatorEnum.NOT_EQUAL.getValue()));
        dateEnumOperatorList.add(new OperatorInfo(EnumOperatorEnum.IN.getName(), EnumOperatorEnum.IN.getValue()));
        dateEnumOperatorList.add(new OperatorInfo(EnumOperatorEnum.NOT_IN.getName(), EnumOperatorEnum.NOT_IN.getValue()));
        dateEnumOperatorList.add(new OperatorInfo(EnumOperatorEnum.IS_NULL.getName(), EnumOperatorEnum.IS_NULL.getValue()));
        dateEnumOperatorList.add(new OperatorInfo(EnumOperatorEnum.IS_NOT_NULL.getName(), EnumOperatorEnum.IS_NOT_NULL.getValue()));

        // These two calls refill the date, year, quarter and month lists. They must run before the
        // map below is built, because the map copies whatever those lists hold at that moment;
        // otherwise the call would return stale or empty lists.
        setDateList();
        setYearList();

        // Boolean fields allow only EQUAL and NOT_EQUAL.
        booleanOperatorList.clear();
        booleanOperatorList.add(new OperatorInfo(EnumOperatorEnum.EQUAL.getName(), EnumOperatorEnum.EQUAL.getValue()));
        booleanOperatorList.add(new OperatorInfo(EnumOperatorEnum.NOT_EQUAL.getName(), EnumOperatorEnum.NOT_EQUAL.getValue()));

        // Number fields get the six comparison operators plus BETWEEN, but no null checks.
        numberOperatorList.clear();
        numberOperatorList.add(new OperatorInfo(EnumOperatorEnum.EQUAL.getName(), EnumOperatorEnum.EQUAL.getValue()));
        numberOperatorList.add(new OperatorInfo(EnumOperatorEnum.NOT_EQUAL.getName(), EnumOperatorEnum.NOT_EQUAL.getValue()));
        numberOperatorList.add(new OperatorInfo(EnumOperatorEnum.LESS_THAN.getName(), EnumOperatorEnum.LESS_THAN.getValue()));
        numberOperatorList.add(new OperatorInfo(EnumOperatorEnum.LESS_OR_EQUAL.getName(), EnumOperatorEnum.LESS_OR_EQUAL.getValue()));
        numberOperatorList.add(new OperatorInfo(EnumOperatorEnum.GREATER_THAN.getName(), EnumOperatorEnum.GREATER_THAN.getValue()));
        numberOperatorList.add(new OperatorInfo(EnumOperatorEnum.GREATER_OR_EQUAL.getName(), EnumOperatorEnum.GREATER_OR_EQUAL.getValue()));
        numberOperatorList.add(new OperatorInfo(EnumOperatorEnum.BETWEEN.getName(), EnumOperatorEnum.BETWEEN.getValue()));

        // Each key is the name the client reads the list by. Each value is a fresh ArrayList, so a
        // later call that clears and refills the shared lists cannot change a map that was already
        // returned.
        Map<String, List<OperatorInfo>> map = Maps.newHashMapWithExpectedSize(16);
        map.put("textOperator", new ArrayList<>(textOperatorList));
        map.put("enumOperator", new ArrayList<>(enumOperatorList));
        map.put("dateEnumOperator", new ArrayList<>(dateEnumOperatorList));
        map.put("baseDataOperator", new ArrayList<>(baseDataOperatorList));
        map.put("dateOperator", new ArrayList<>(dateOperatorList));
        map.put("yearOperator", new ArrayList<>(yearOperatorList));
        map.put("quarterOperator", new ArrayList<>(quarterOperatorList));
        map.put("monthOperator", new ArrayList<>(monthOperatorList));
        map.put("booleanOperator", new ArrayList<>(booleanOperatorList));
        map.put("numberOperator", new ArrayList<>(numberOperatorList));

        return map;
    }

    /**
     * Fills the year, quarter and month lists. Each has ten entries: EQUAL, NOT_EQUAL, SCOPE, four
     * comparisons, and three relative operators for its own unit (this, last and next year,
     * quarter or month). The month list places SCOPE after the comparisons, while year and quarter
     * place it third.
     */
    private void setYearList() {
        yearOperatorList.clear();
        yearOperatorList.add(new OperatorInfo(EnumOperatorEnum.EQUAL.getName(), EnumOperatorEnum.EQUAL.getValue()));
        yearOperatorList.add(new OperatorInfo(EnumOperatorEnum.NOT_EQUAL.getName(), EnumOperatorEnum.NOT_EQUAL.getValue()));
        yearOperatorList.add(new OperatorInfo(EnumOperatorEnum.SCOPE.getName(), EnumOperatorEnum.SCOPE.getValue()));
        yearOperatorList.add(new OperatorInfo(EnumOperatorEnum.GREATER_THAN.getName(), EnumOperatorEnum.GREATER_THAN.getValue()));
        yearOperatorList.add(new OperatorInfo(EnumOperatorEnum.GREATER_OR_EQUAL.getName(), EnumOperatorEnum.GREATER_OR_EQUAL.getValue()));
        yearOperatorList.add(new OperatorInfo(EnumOperatorEnum.LESS_THAN.getName(), EnumOperatorEnum.LESS_THAN.getValue()));
        yearOperatorList.add(new OperatorInfo(EnumOperatorEnum.LESS_OR_EQUAL.getName(), EnumOperatorEnum.LESS_OR_EQUAL.getValue()));
        yearOperatorList.add(new OperatorInfo(EnumOperatorEnum.THIS_YEAR.getName(), EnumOperatorEnum.THIS_YEAR.getValue()));
        yearOperatorList.add(new OperatorInfo(EnumOperatorEnum.LAST_YEAR.getName(), EnumOperatorEnum.LAST_YEAR.getValue()));
        yearOperatorList.add(new OperatorInfo(EnumOperatorEnum.NEXT_YEAR.getName(), EnumOperatorEnum.NEXT_YEAR.getValue()));

        quarterOperatorList.clear();
        quarterOperatorList.add(new OperatorInfo(EnumOperatorEnum.EQUAL.getName(), EnumOperatorEnum.EQUAL.getValue()));
        quarterOperatorList.add(new OperatorInfo(EnumOperatorEnum.NOT_EQUAL.getName(), EnumOperatorEnum.NOT_EQUAL.getValue()));
        quarterOperatorList.add(new OperatorInfo(EnumOperatorEnum.SCOPE.getName(), EnumOperatorEnum.SCOPE.getValue()));
        quarterOperatorList.add(new OperatorInfo(EnumOperatorEnum.GREATER_THAN.getName(), EnumOperatorEnum.GREATER_THAN.getValue()));
        quarterOperatorList.add(new OperatorInfo(EnumOperatorEnum.GREATER_OR_EQUAL.getName(), EnumOperatorEnum.GREATER_OR_EQUAL.getValue()));
        quarterOperatorList.add(new OperatorInfo(EnumOperatorEnum.LESS_THAN.getName(), EnumOperatorEnum.LESS_THAN.getValue()));
        quarterOperatorList.add(new OperatorInfo(EnumOperatorEnum.LESS_OR_EQUAL.getName(), EnumOperatorEnum.LESS_OR_EQUAL.getValue()));
        quarterOperatorList.add(new OperatorInfo(EnumOperatorEnum.THIS_QUARTER.getName(), EnumOperatorEnum.THIS_QUARTER.getValue()));
        quarterOperatorList.add(new OperatorInfo(EnumOperatorEnum.LAST_QUARTER.getName(), EnumOperatorEnum.LAST_QUARTER.getValue()));
        quarterOperatorList.add(new OperatorInfo(EnumOperatorEnum.NEXT_QUARTER.getName(), EnumOperatorEnum.NEXT_QUARTER.getValue()));

        monthOperatorList.clear();
        monthOperatorList.add(new OperatorInfo(EnumOperatorEnum.EQUAL.getName(), EnumOperatorEnum.EQUAL.getValue()));
        monthOperatorList.add(new OperatorInfo(EnumOperatorEnum.NOT_EQUAL.getName(), EnumOperatorEnum.NOT_EQUAL.getValue()));
        monthOperatorList.add(new OperatorInfo(EnumOperatorEnum.GREATER_THAN.getName(), EnumOperatorEnum.GREATER_THAN.getValue()));
        monthOperatorList.add(new OperatorInfo(EnumOperatorEnum.GREATER_OR_EQUAL.getName(), EnumOperatorEnum.GREATER_OR_EQUAL.getValue()));
        monthOperatorList.add(new OperatorInfo(EnumOperatorEnum.LESS_THAN.getName(), EnumOperatorEnum.LESS_THAN.getValue()));
        monthOperatorList.add(new OperatorInfo(EnumOperatorEnum.LESS_OR_EQUAL.getName(), EnumOperatorEnum.LESS_OR_EQUAL.getValue()));
        monthOperatorList.add(new OperatorInfo(EnumOperatorEnum.SCOPE.getName(), EnumOperatorEnum.SCOPE.getValue()));
        monthOperatorList.add(new OperatorInfo(EnumOperatorEnum.THIS_MONTH.getName(), EnumOperatorEnum.THIS_MONTH.getValue()));
        monthOperatorList.add(new OperatorInfo(EnumOperatorEnum.LAST_MONTH.getName(), EnumOperatorEnum.LAST_MONTH.getValue()));
        monthOperatorList.add(new OperatorInfo(EnumOperatorEnum.NEXT_MONTH.getName(), EnumOperatorEnum.NEXT_MONTH.getValue()));
    }

    /**
     * Fills the date list with 36 operators. It starts with the seven fixed ones (equality, SCOPE
     * and comparisons), then adds the relative ones named after days, weeks, months, quarters and
     * years. It ends with four comparisons against today.
     */
    private void setDateList() {
        dateOperatorList.clear();
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.EQUAL.getName(), EnumOperatorEnum.EQUAL.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.NOT_EQUAL.getName(), EnumOperatorEnum.NOT_EQUAL.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.SCOPE.getName(), EnumOperatorEnum.SCOPE.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.GREATER_THAN.getName(), EnumOperatorEnum.GREATER_THAN.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.GREATER_OR_EQUAL.getName(), EnumOperatorEnum.GREATER_OR_EQUAL.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.LESS_THAN.getName(), EnumOperatorEnum.LESS_THAN.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.LESS_OR_EQUAL.getName(), EnumOperatorEnum.LESS_OR_EQUAL.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.TODAY.getName(), EnumOperatorEnum.TODAY.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.YESTERDAY.getName(), EnumOperatorEnum.YESTERDAY.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.TOMORROW.getName(), EnumOperatorEnum.TOMORROW.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.THIS_WEEK.getName(), EnumOperatorEnum.THIS_WEEK.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.LAST_WEEK.getName(), EnumOperatorEnum.LAST_WEEK.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.NEXT_WEEK.getName(), EnumOperatorEnum.NEXT_WEEK.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.THIS_MONTH.getName(), EnumOperatorEnum.THIS_MONTH.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.LAST_MONTH.getName(), EnumOperatorEnum.LAST_MONTH.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.NEXT_MONTH.getName(), EnumOperatorEnum.NEXT_MONTH.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.LAST1MONTH.getName(), EnumOperatorEnum.LAST1MONTH.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.LAST3MONTH.getName(), EnumOperatorEnum.LAST3MONTH.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.NEXT1MONTH.getName(), EnumOperatorEnum.NEXT1MONTH.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.NEXT3MONTH.getName(), EnumOperatorEnum.NEXT3MONTH.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.THIS_QUARTER.getName(), EnumOperatorEnum.THIS_QUARTER.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.LAST_QUARTER.getName(), EnumOperatorEnum.LAST_QUARTER.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.NEXT_QUARTER.getName(), EnumOperatorEnum.NEXT_QUARTER.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.THIS_YEAR.getName(), EnumOperatorEnum.THIS_YEAR.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.LAST_YEAR.getName(), EnumOperatorEnum.LAST_YEAR.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.NEXT_YEAR.getName(), EnumOperatorEnum.NEXT_YEAR.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.LAST3DAY.getName(), EnumOperatorEnum.LAST3DAY.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.LAST7DAY.getName(), EnumOperatorEnum.LAST7DAY.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.LAST15DAY.getName(), EnumOperatorEnum.LAST15DAY.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.LAST60DAY.getName(), EnumOperatorEnum.LAST60DAY.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.MONTH2TODAY.getName(), EnumOperatorEnum.MONTH2TODAY.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.YEAR2TODAY.getName(), EnumOperatorEnum.YEAR2TODAY.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.LESS_OR_EQUALS_TODAY.getName(), EnumOperatorEnum.LESS_OR_EQUALS_TODAY.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.LESS_TODAY.getName(), EnumOperatorEnum.LESS_TODAY.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.GREATER_OR_EQUALS_TODAY.getName(), EnumOperatorEnum.GREATER_OR_EQUALS_TODAY.getValue()));
        dateOperatorList.add(new OperatorInfo(EnumOperatorEnum.GREATER_TODAY.getName(), EnumOperatorEnum.GREATER_TODAY.getValue()));
    }

    /**
     * Fills returnMap with six keys: queryScheme, reportName, reportManageId, fieldList, operator
     * and timestr. reportName comes from the page cache entry "name", and reportManageId is the
     * report id turned into a string. filterBos may be null, in which case getFieldList falls back
     * to the report's own configured filters.
     */
    public void getScheme(Map<String, Object> returnMap, ReportManageConfigInfo reportInfo,
                          String publishType, List<FilterBo> filterBos, IFormView formView) {
        // Schemes are loaded first, so the admin-org step below can adjust the same list objects
        // that end up under queryScheme.
        List<QuerySchemeBo> querySchemeBoList = getSchemeBo(reportInfo.getId(), publishType);
        //数据管理范围组织处理
        ReportCenterAdminOrgFilterUtil.switchReportSchemeAdminOrgData(querySchemeBoList, formView.getFormShowParameter().getCustomParams());
        returnMap.put("queryScheme", querySchemeBoList);
        returnMap.put("reportName", formView.getPageCache().get("name"));
        returnMap.put("reportManageId", String.valueOf(reportInfo.getId()));
        FormShowParameter ev = formView.getFormShowParameter();
        Map<String, Object> customParams = ev.getCustomParams();
        // The form's custom parameters go along, so getFieldList can tell whether the page was
        // opened from sharing or subscription and, if so, attach base-data values.
        returnMap.put("fieldList", getFieldList(reportInfo, filterBos, customParams));
        returnMap.put("operator", getOperatorList());
        // The current time in milliseconds is included as timestr, which gives each response a
        // fresh value.
        returnMap.put("timestr", System.currentTimeMillis());
    }

    /**
     * Collects the dimension fields from the row configuration in two passes. The first pass
     * takes, in row order, the group field of rows with merge type "0" when its type is "1", and
     * the type "1" fields reached from the child fields of rows with merge type "1". The second
     * pass appends the group fields of rows with merge type "2". So for rows [A with merge "2", B
     * with merge "0" and type "1"], the result is [B's group, A's group]. This order matters
     * because addQuerySchemeFieldBo adds fields in it and skips later fields whose key is already
     * taken.
     */
    private static List<FieldInfo> getAllRowDimFieldList(List<RowFieldInfo> rows) {
        List<FieldInfo> allDimField = new ArrayList(rows.size());
        // An empty row list gives back the empty list created above.
        if (CollectionUtils.isEmpty(rows)) {
            return allDimField;
        }

        for (RowFieldInfo rowFieldInfo : rows) {
            if ("0".equals(rowFieldInfo.getMergeType()) && "1".equals(rowFieldInfo.getGroupName().getType())) {
                allDimField.add(rowFieldInfo.getGroupName());
            } else if ("1".equals(rowFieldInfo.getMergeType())) {
                // FieldInfoUtil.recursive is handed the row's child fields and a callback; the
                // callback keeps only fields whose type is "1".
                FieldInfoUtil.recursive(rowFieldInfo._getChildFields(), children -> {
                    if ("1".equals(children.getType())) {
                        allDimField.add(children);
                    }
                });
            }
        }

        for (RowFieldInfo rowFieldInfo : rows) {
            if ("2".equals(rowFieldInfo.getMergeType())) {
                allDimField.add(rowFieldInfo.getGroupName());
            }
        }

        return allDimField;
    }

    /**
     * True for plain, multi-language or large text controls that hold string values, have the
     * normal complex type and are not group fields. Fields matching this are never offered from
     * the row, column or legend lists. Filter entries are not checked against it.
     */
    private static boolean isText(FieldInfo fieldInfo) {
        return (FieldControlType.TEXT.getValue().equals(fieldInfo.getControlType())
                || FieldControlType.MUL_LANG_TEXT.getValue().equals(fieldInfo.getControlType())
                || FieldControlType.LARGE_TEXT.getValue().equals(fieldInfo.getControlType()))
                && DataTypeEnum.STRING.getDataTypeKey().equals(fieldInfo.getValueType())
                && FieldComplexType.NORMAL.getValue().equals(fieldInfo.getComplexType())
                && !fieldInfo.getGroupField()
        ;
    }

    /**
     * True when the complex type is admin org, base data or historical base data and the path ends
     * in ".name" or ".number". For example, a base-data field with path "dept.name" matches, while
     * one with path "dept.id" does not. A match means the name and number columns of one property
     * are treated as a single field key.
     */
    private static boolean isBaseData(String complexType, String fieldPath) {
        return (FieldComplexType.ADMIN_ORG.getValue().equals(complexType)
                || FieldComplexType.BASE_DATA.getValue().equals(complexType)
                || FieldComplexType.HIS_BASE_DATA.getValue().equals(complexType)) && (fieldPath.endsWith(".name") || fieldPath.endsWith(".number"));
    }

    /**
     * Drops the last dot and everything after it, so "org.dept.name" becomes "org.dept". param
     * must contain a dot: with none, lastIndexOf gives -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    private static String removeBaseDataKey(String param) {
        return param.substring(0, param.lastIndexOf("."));
    }

    /**
     * Builds the filterable field list in four groups: filter entries sorted by index (type "2",
     * or "3" for custom ones), row dimensions (type "0"), columns (type "1") and legend fields
     * (type "1"). addFields collects each added field's key; for base data the key drops the last
     * path segment, so "dept.name" and "dept.number" count as one field. Each later group skips
     * keys that are already present, so earlier groups win.
     */
    public List<QuerySchemeFieldBo> getFieldList(ReportManageConfigInfo reportInfo,
                                                 List<FilterBo> filterBoList, Map<String, Object> customParams) {
        List<RowFieldInfo> rows = reportInfo.getRows();
        List<FieldInfo> legend = reportInfo.getReportConfig().getLegend();
        List<FieldInfo> allRowDimFields = getAllRowDimFieldList(rows);
        List<FieldInfo> columns = reportInfo.getColumns();
        List<FilterBo> filterBos;
        // A given list is copied, so the removeIf below leaves the caller's list as it was; with
        // null, the report's configured filters are used instead.
        if (filterBoList == null) {
            filterBos = reportInfo.getFilter();
        } else {
            filterBos = new ArrayList<>(filterBoList);
        }
        List<QuerySchemeFieldBo> querySchemeFieldBoList = Lists.newArrayListWithCapacity(16);
        List<DimensionFieldInfo> dimensionList = reportInfo.getAssignObj().getDimensionList();
        // Only the first row's group field decides isTree. It is used only for the org-level flag
        // on admin-org filters.
        boolean isTree = CollectionUtils.isNotEmpty(rows)
                && "tree".equals(rows.get(0).getGroupName().getDisplayMode());

        List<String> addFields = new ArrayList(16);
        // Entries marked as custom QFilter filters are dropped before the split and the
        // de-duplication, so they never reach the field list.
        filterBos.removeIf(FilterBo::getCustomQFilter);
        List<FilterBo> filterList = Lists.newArrayListWithExpectedSize(filterBos.size());

        // Custom entries are handled before normal ones. When both kinds share an alias, or name
        // the same base-data property, the custom entry is kept.
        List<FilterBo> cusFilterBoList = filterBos.stream().filter(FilterBo::getCustomBo).collect(Collectors.toList());
        List<FilterBo> normalFilterBoList = filterBos.stream().filter(filter -> !filter.getCustomBo()).collect(Collectors.toList());

        //多选基础资料字段去重
        for (FilterBo filterBo : cusFilterBoList) {
            // The aliases are re-read from filterList each time, so entries added earlier in this
            // loop count as duplicates. An alias already present is skipped. A base-data alias is
            // also skipped when its sibling is present: if "dept.number" was kept first,
            // "dept.name" is dropped.
            List<String> fieldAliasList = filterList.stream().map(FilterBo::getFieldAlias).collect(Collectors.toList());
            if (fieldAliasList.isEmpty() || !fieldAliasList.contains(filterBo.getFieldAlias())) {
                if (!isBaseData(filterBo.getComplexType(), filterBo.getFieldAlias())) {
                    filterList.add(filterBo);
                } else {
                    // isBaseData has already matched an alias ending in ".name" or ".number", so a
                    // dot exists and the prefix is the property path, for example "dept".
                    String propertyPrefix = filterBo.getFieldAlias().substring(0, filterBo.getFieldAlias().lastIndexOf('.'));
                    if (!fieldAliasList.contains(propertyPrefix + ".number") && !fieldAliasList.contains(propertyPrefix + ".name")) {
                        filterList.add(filterBo);
                    }
                }
            }
        }

        //多选基础资料字段去重
        for (FilterBo filterBo : normalFilterBoList) {
            List<String> fieldAliasList = filterList.stream().map(FilterBo::getFieldAlias).collect(Collectors.toList());
            if (fieldAliasList.isEmpty() || !fieldAliasList.contains(filterBo.getFieldAlias())) {
                if (!isBaseData(filterBo.getComplexType(), filterBo.getFieldAlias())) {
                    filterList.add(filterBo);
                } else {
                    String propertyPrefix = filterBo.getFieldAlias().substring(0, filterBo.getFieldAlias().lastIndexOf('.'));
                    if (!fieldAliasList.contains(propertyPrefix + ".number") && !fieldAliasList.contains(propertyPrefix + ".name")) {
                        filterList.add(filterBo);
                    }
                }
            }
        }

        // Sorting by index happens after de-duplication. Handling custom entries first only
        // decides which duplicate survives, not where it appears.
        filterList = filterList.stream().sorted(Comparator.comparing(FilterBo::getIndex))
                .collect(Collectors.toList());
        for (FilterBo filterBo : filterList) {
            // The recorded key uses the same prefix rule as the row, column and legend groups, so
            // a base-data filter on "dept.number" stops a column "dept.name" from being added
            // again. Here the check is on the field path, while the de-duplication above checked
            // the alias.
            if (isBaseData(filterBo.getComplexType(), filterBo.getFieldPath())) {
                addFields.add(removeBaseDataKey(filterBo.getFieldAlias()));
            } else {
                addFields.add(filterBo.getFieldAlias());
            }

            QuerySchemeFieldBo querySchemeFieldBo = new QuerySchemeFieldBo();
            querySchemeFieldBo.setBaseDataNum(filterBo.getBaseDataNum());
            querySchemeFieldBo.setComplexType(filterBo.getComplexType());
            querySchemeFieldBo.setControlType(filterBo.getControlType());
            // Enum filters carry their allowed items as JSON built by getComboItems; boolean
            // filters carry the data from RptAnObjUtil.getBooleanData. Other filter types leave
            // data unset.
            if (HRStringUtils.equals(FilterType.ENUM.getValue(), filterBo.getFilterType())) {
                querySchemeFieldBo.setData(SerializationUtils.toJsonString(getComboItems(filterBo, reportInfo)));
            }
            if (HRStringUtils.equals(FilterType.BOOLEAN.getValue(), filterBo.getFilterType())) {
                querySchemeFieldBo.setData(RptAnObjUtil.getBooleanData());
            }
            if (filterBo.getCustomBo()) { // 3代表自定义过滤字段
                querySchemeFieldBo.setType("3");
            } else {
                querySchemeFieldBo.setType("2");
            }
            querySchemeFieldBo.setBdFilterRange(filterBo.getBdFilterRange());
            querySchemeFieldBo.setGroupDate(filterBo.getGroupDate());
            querySchemeFieldBo.setContainSub(filterBo.getContainSub());
            // The org-level flag is set only when all three hold: the filter type is "adminorg",
            // the report's first row shows as a tree, and the filter itself has org level on.
            querySchemeFieldBo.setOrgLevel(HRStringUtils.equals("adminorg", filterBo.getFilterType()) && isTree && filterBo.getOrgLevel());
            // The number joins the alias and the type, for example "dept.name" with type "2" gives
            // "dept.name2". This keeps entries with the same alias but different types distinct.
            querySchemeFieldBo.setNumber(filterBo.getFieldAlias() + querySchemeFieldBo.getType());
            querySchemeFieldBo.setFieldId(filterBo.getFieldId());
            querySchemeFieldBo.setHisData(filterBo.getHisData());
            querySchemeFieldBo.setHisDate(filterBo.getHisDate());
            querySchemeFieldBo.setEnable(filterBo.getEnable());
            querySchemeFieldBo.setFieldPath(filterBo.getFieldPath());
            querySchemeFieldBo.setFieldAlias(filterBo.getFieldAlias());
            querySchemeFieldBo.setDisplayName(filterBo.getFilterAlias());
            querySchemeFieldBo.setEntityNumber(filterBo.getEntityNumber());
            querySchemeFieldBo.setVirtualEntityField(false);
            querySchemeFieldBo.setGroupField(filterBo.getGroupField());
            querySchemeFieldBo.setGroupFieldId(filterBo.getGroupFieldId());
            // ES results already stored on the filter are carried over; querySchemeByEs may later
            // replace them, but only for entries of type "0" or "1".
            querySchemeFieldBo.setEsF7QueryResultList(filterBo.getEsF7QueryResultList());
            // 别名含"!"的为拆分日期子字段
            if (HRStringUtils.isNotEmpty(querySchemeFieldBo.getFieldAlias()) && querySchemeFieldBo.getFieldAlias().contains("!")) {
                querySchemeFieldBo.setSplitDateSub(true);
            }
            querySchemeFieldBo.setMustInput(filterBo.getMustInput());
            querySchemeFieldBo.setTimeZoneInfo(filterBo.getTimeZoneInfo());
            querySchemeFieldBoList.add(querySchemeFieldBo);
        }

        // Row dimensions are added after the filter loop, so keys taken by filters are already in
        // addFields and tree flags can reach filter entries.
        addQuerySchemeFieldBo(allRowDimFields, querySchemeFieldBoList, dimensionList, addFields, reportInfo);

        // A column is added only when it is a group field or its field source is "0", its key is
        // not yet taken, and it is not text. A text column is skipped without taking its key.
        for (FieldInfo fieldInfo : columns) {
            // 基础资料name/number字段
            String key = isBaseData(fieldInfo.getComplexType(), fieldInfo.getFieldPath())
                    ? removeBaseDataKey(fieldInfo.getNumber()) : fieldInfo.getNumber();
            boolean flag = fieldInfo.getGroupField() || "0".equals(fieldInfo.getFieldSrc());

            if (!flag || addFields.contains(key)) {
                continue;
            }
            if (!isText(fieldInfo)) {
                addFields.add(key);
                querySchemeFieldBoList.add(fieldInfo2SchemeInfo(fieldInfo, dimensionList, "1", reportInfo));
            }
        }

        // Legend fields follow the column rules exactly. A null or empty legend adds nothing.
        if (!CollectionUtils.isEmpty(legend)) {
            for (FieldInfo fieldInfo : legend) {
                String key = isBaseData(fieldInfo.getComplexType(), fieldInfo.getFieldPath())
                        ? removeBaseDataKey(fieldInfo.getNumber()) : fieldInfo.getNumber();
                boolean flagH = fieldInfo.getGroupField() || "0".equals(fieldInfo.getFieldSrc());

                if (!flagH || addFields.contains(key)) {
                    continue;
                }
                if (!isText(fieldInfo)) {
                    addFields.add(key);
                    querySchemeFieldBoList.add(fieldInfo2SchemeInfo(fieldInfo, dimensionList, "1", reportInfo));
                }
            }
        }

        // 共享 我订阅报表过来的报表 获取报表下过滤方案在运营中心下查询控件字段
        if (customParams != null && ReportCenterUtil.isShareOrMySubscribeOpenReportPage(customParams)) {
            //标记管理员录入枚举
            for (QuerySchemeFieldBo querySchemeFieldBo : querySchemeFieldBoList) {
                // Base-data and historical base-data entries that are not custom are marked for
                // the enum display. Admin-org entries are not marked here.
                if (!HRStringUtils.equals(querySchemeFieldBo.getType(), "3") && (FieldComplexType.BASE_DATA.getValue().equals(querySchemeFieldBo.getComplexType())
                        || FieldComplexType.HIS_BASE_DATA.getValue().equals(querySchemeFieldBo.getComplexType()))) {
                    querySchemeFieldBo.setBaseDataEnum(true);
                }
            }
            // Runs after every group is in the list, so the ES step sees the row, column and
            // legend entries it works on.
            querySchemeByEs(customParams, querySchemeFieldBoList);
        }
        return querySchemeFieldBoList;
    }

    /**
     * Picks entries of type "1" or "0" that are base data or historical base data with an alias
     * ending in ".number" or ".name". For each one it builds an EsF7QueryParam from the report's
     * ES index id, the field's base-data number, its alias and any permission filter found for
     * that alias. It runs one grouped query per parameter, then hands each matching entry the
     * results whose alias equals its own.
     */
    private void querySchemeByEs(Map<String, Object> customParams, List<QuerySchemeFieldBo> querySchemeFieldBoList) {
        List<QuerySchemeFieldBo> collect = querySchemeFieldBoList.stream()
                .filter(querySchemeFieldBo -> HRStringUtils.equals(querySchemeFieldBo.getType(), "1")
                        || HRStringUtils.equals(querySchemeFieldBo.getType(), "0"))
                .filter(querySchemeFieldBo -> (FieldComplexType.BASE_DATA.getValue().equals(querySchemeFieldBo.getComplexType())
                        || FieldComplexType.HIS_BASE_DATA.getValue().equals(querySchemeFieldBo.getComplexType())) && (querySchemeFieldBo.getFieldAlias().endsWith(".number")
                        || querySchemeFieldBo.getFieldAlias().endsWith(".name")))
                .collect(Collectors.toList());
        // Both values come from the form's custom parameters. The permission value, when present,
        // is a string that ReportCenterUtil turns into one QFilter per field alias.
        String reportEsIndexId = (String) customParams.get(ReportCenterUtil.PARAM_REPORT_ES_INDEX_ID);
        Object customParam = customParams.get(ReportCenterUtil.PARAM_BASE_DATA_PERM_QFTILER);
        QFilter qFilter = null;
        Map<String, QFilter> fieldQFilterMap = Maps.newHashMapWithExpectedSize(collect.size());
        EsF7QueryService esF7QueryService = new EsF7QueryService();
        List<EsF7QueryParam> esF7QueryParamList = Lists.newArrayListWithExpectedSize(collect.size());
        for (QuerySchemeFieldBo querySchemeFieldBo : collect) {
            Map<String, QFilter> baseDataPermQFilter = null;
            // Reset for each field, so one field's permission filter cannot carry over to the next
            // one, which may have none.
            qFilter = null;
            // The permission string is parsed again on every pass; a null parameter leaves no
            // per-field filter.
            if (customParam != null) {
                baseDataPermQFilter = ReportCenterUtil.getBaseDataF7PermQFilters((String) customParam);
            }
            if (!kd.bos.orm.util.CollectionUtils.isEmpty(baseDataPermQFilter))
                qFilter = baseDataPermQFilter.get(querySchemeFieldBo.getFieldAlias());
            if (qFilter != null) {
                fieldQFilterMap.put(querySchemeFieldBo.getFieldAlias(), qFilter);
            }
            // The remaining arguments are fixed ("0" and two empty strings); only the index id,
            // base-data number, alias and filter change from field to field.
            EsF7QueryParam esF7QueryParam = new EsF7QueryParam(reportEsIndexId, null,
                    querySchemeFieldBo.getBaseDataNum(), querySchemeFieldBo.getFieldAlias(), qFilter, "0", "", "", null);
            esF7QueryParamList.add(esF7QueryParam);
        }
        List<EsF7QueryResult> esF7QueryResults = new ArrayList<>();
        if (!kd.bos.orm.util.CollectionUtils.isEmpty(esF7QueryParamList)) {
            // One query runs for each field, and all results go into a single list. They are told
            // apart later only by their alias.
            for (EsF7QueryParam esF7QueryParam : esF7QueryParamList) {
                List<EsF7QueryResult> resultList = esF7QueryService.queryF7ResultByGroup(esF7QueryParam);
                LOGGER.info("queryF7ResultByGroup.resultList.size:{}", resultList.size());
                esF7QueryResults.addAll(resultList);
            }
        }
        for (QuerySchemeFieldBo querySchemeFieldBo : querySchemeFieldBoList) {
            // This pass checks the field path with isBaseData, which also matches admin-org types,
            // while the selection above checked the alias and covered only base data. An entry
            // matched here that was not queried gets whatever results share its alias, which can
            // be an empty list.
            if (isBaseData(querySchemeFieldBo.getComplexType(), querySchemeFieldBo.getFieldPath())
                    && (HRStringUtils.equals(querySchemeFieldBo.getType(), "1")
                    || HRStringUtils.equals(querySchemeFieldBo.getType(), "0"))) {
                List<EsF7QueryResult> resultList = esF7QueryResults.stream().filter(esF7QueryResult -> esF7QueryResult.getFieldAlias().equals(querySchemeFieldBo.getFieldAlias()))
                        .collect(Collectors.toList());
                LOGGER.info("resultList.size:{}", resultList.size());
                querySchemeFieldBo.setEsF7QueryResultList(resultList);
                querySchemeFieldBo.setBaseDataEsIndexId(reportEsIndexId);
                // The permission filter written here is the one found for this field's own alias
                // in the query loop, if any.
                QFilter fieldQFilter = fieldQFilterMap.get(querySchemeFieldBo.getFieldAlias());
                if (fieldQFilter != null) {
                    querySchemeFieldBo.setBaseDataPermQFilter(fieldQFilter.toSerializedString());
                }
            }
        }
    }

    /**
     * Adds the row dimension fields as type "0" entries. When a row field is displayed as a tree,
     * any admin-org entry already in the list whose alias, minus its last segment, equals the row
     * field's number, minus its last segment, is marked as a tree. This can reach filter entries
     * and rows added earlier in this loop.
     */
    private static void addQuerySchemeFieldBo(List<FieldInfo> allRowDimFields, List<QuerySchemeFieldBo> querySchemeFieldBoList, List<DimensionFieldInfo> dimensionList, List<String> addFields, ReportManageConfigInfo reportInfo) {
        for (FieldInfo fieldInfo : allRowDimFields) {
            if ("tree".equals(fieldInfo.getDisplayMode())) {
                for (QuerySchemeFieldBo querySchemeFieldBo : querySchemeFieldBoList) {
                    // removeBaseDataKey is applied to both sides, so both the row field number and
                    // the entry alias must contain a dot.
                    if (FieldComplexType.ADMIN_ORG.getValue().equals(querySchemeFieldBo.getComplexType())
                            && removeBaseDataKey(fieldInfo.getNumber()).equals(removeBaseDataKey(querySchemeFieldBo.getFieldAlias()))) {
                        querySchemeFieldBo.setTree(true);
                    }

                }
            }

            // 基础资料name/number字段
            String key = isBaseData(fieldInfo.getComplexType(), fieldInfo.getFieldPath())
                    ? removeBaseDataKey(fieldInfo.getNumber()) : fieldInfo.getNumber();

            // && binds before ||, so a field is skipped when its key is taken, or when it is
            // neither a group field nor from field source "0". For example, a group field whose
            // key is new is kept even when its source is not "0".
            boolean skip = addFields.contains(key) || !fieldInfo.getGroupField() && !"0".equals(fieldInfo.getFieldSrc());
            // Text fields are skipped even when they would otherwise qualify, and their key is not
            // recorded.
            if (isText(fieldInfo)) {
                skip = true;
            }

            if (!skip) {
                addFields.add(key);
                querySchemeFieldBoList.add(fieldInfo2SchemeInfo(fieldInfo, dimensionList, "0", reportInfo));
            }
        }
    }

    /**
     * Turns a row, column or legend FieldInfo into a scheme entry of the given type. The data
     * comes from the first dimension whose alias equals the field's number. Group fields get their
     * enums from AnObjGroupFieldService, turned into ValueMapItem JSON; other fields take the
     * dimension's own data string. With no matching dimension, data stays unset.
     */
    private static QuerySchemeFieldBo fieldInfo2SchemeInfo(FieldInfo fieldInfo, List<DimensionFieldInfo> dimensionFieldInfoList,
                                                           String type, ReportManageConfigInfo reportInfo) {
        QuerySchemeFieldBo querySchemeFieldBo = new QuerySchemeFieldBo();
        querySchemeFieldBo.setBaseDataNum(fieldInfo.getBaseDataNum());
        querySchemeFieldBo.setComplexType(fieldInfo.getComplexType());
        querySchemeFieldBo.setControlType(fieldInfo.getControlType());

        for (DimensionFieldInfo dimensionFieldInfo : dimensionFieldInfoList) {
            if (HRStringUtils.equals(dimensionFieldInfo.getFieldAlias(), fieldInfo.getNumber())) {
                if (fieldInfo.getGroupField()) {
                    List<Map<String, Object>> groupFieldEnums = AnObjGroupFieldService.getInstance().getGroupFieldEnums(reportInfo.getAssignObj(), fieldInfo.getNumber());
                    List<ValueMapItem> list = new ArrayList<>(10);
                    for (Map<String, Object> groupFieldEnum : groupFieldEnums) {
                        list.add(new ValueMapItem(null, (String)groupFieldEnum.get("number")
                                , (LocaleString) groupFieldEnum.get("name")));
                    }
                    querySchemeFieldBo.setData(SerializationUtils.toJsonString(list));
                }else {
                    querySchemeFieldBo.setData(dimensionFieldInfo.getData());
                }
                // Only the first matching dimension is used.
                break;
            }
        }

        querySchemeFieldBo.setType(type);
        querySchemeFieldBo.setGroupField(fieldInfo.getGroupField());
        querySchemeFieldBo.setGroupFieldId(fieldInfo.getGroupFieldId());
        // The entry number joins the field's number alias with the type, while the entry's alias
        // below is the field's number. The two can differ.
        querySchemeFieldBo.setNumber(fieldInfo.getNumberAlias() + querySchemeFieldBo.getType());
        querySchemeFieldBo.setFieldId(fieldInfo.getFieldId());
        querySchemeFieldBo.setFieldPath(fieldInfo.getFieldPath());
        querySchemeFieldBo.setFieldAlias(fieldInfo.getNumber());
        querySchemeFieldBo.setDisplayName(fieldInfo.getDisplayName());
        querySchemeFieldBo.setEntityNumber(fieldInfo.getEntityNumber());
        querySchemeFieldBo.setVirtualEntityField(false);
        querySchemeFieldBo.setRowFieldId(fieldInfo.getRowFieldId());
        // 别名含"!"的为拆分日期子字段
        if (HRStringUtils.isNotEmpty(querySchemeFieldBo.getFieldAlias()) && querySchemeFieldBo.getFieldAlias().contains("!")) {
            querySchemeFieldBo.setSplitDateSub(true);
        }
        return querySchemeFieldBo;
    }

    /**
     * Builds the allowed items for an enum filter from one of three sources: the group-field enums
     * of the analysis object, the split-date items named after "!" in the field path, or the
     * analysis object's enum items for the field. textFilterRange is a comma list of allowed
     * values with blanks dropped, so "A,,B" gives [A, B]. When that range is empty, every item
     * from the source is returned.
     */
    @ExcludeFromJacocoGeneratedReport
    private static List<ValueMapItem> getComboItems(FilterBo filterBo, ReportManageConfigInfo reportInfo) {
        List<ValueMapItem> list = new ArrayList<>(10);
        String textFilterRange = filterBo.getTextFilterRange();
        List<String> textRange = new ArrayList<>(10);
        if (HRStringUtils.isNotEmpty(textFilterRange)) {
            String[] split = textFilterRange.split(",");
            for (String str : split) {
                if (HRStringUtils.isNotEmpty(str)) {
                    textRange.add(str);
                }
            }
        }
        // 分组字段枚举
        if (filterBo.getGroupField()) {
            // Group-field items are kept in the order of groupFieldEnums; only their number is
            // compared with the range.
            List<Map<String, Object>> groupFieldEnums = AnObjGroupFieldService.getInstance().getGroupFieldEnums(reportInfo.getAssignObj(), filterBo.getFieldAlias());
            if (textRange.size() > 0) {
                for (Map<String, Object> groupFieldEnum : groupFieldEnums) {
                    String number = (String) groupFieldEnum.get("number");
                    if (textRange.contains(number)) {
                        list.add(new ValueMapItem(null, number, (LocaleString) groupFieldEnum.get("name")));
                    }
                }
            } else {
                for (Map<String, Object> groupFieldEnum : groupFieldEnums) {
                    list.add(new ValueMapItem(null, (String)groupFieldEnum.get("number"), (LocaleString) groupFieldEnum.get("name")));
                }
            }
        } else {
            // 路径含"!"的为拆分日期子字段
            String fieldPath = filterBo.getFieldPath();
            if (HRStringUtils.isNotEmpty(fieldPath) && fieldPath.contains("!")) {
                // split[1] is the text between the first and the second "!", so a path
                // "hiredate!month" gives "month".
                String[] split = fieldPath.split("!");
                List<ValueMapItem> comboItems = SplitDateUtil.getInstance().getComboItems(split[1]);
                // In this branch the loop runs over the range first, so the output follows the
                // order of textFilterRange rather than the item order.
                if (textRange.size() > 0) {
                    for (String range : textRange) {
                        for (ValueMapItem comboItem : comboItems) {
                            if (HRStringUtils.equals(comboItem.getValue(), range)) {
                                list.add(comboItem);
                            }
                        }
                    }
                } else {
                    list = comboItems;
                }
            } else {
                // getFieldId must hold a decimal number string; otherwise Long.parseLong throws
                // NumberFormatException. The id leads to the owning analysis object, whose handler
                // gives the enum items for this field number and entity.
                Long anObjId = AnalyseObjectService.getInstance().getAnObjId(Long.parseLong(filterBo.getFieldId()));
                AnObjEnumFieldHandler enumFieldHandler = new AnObjEnumFieldHandler(anObjId, new MainEntityTypeUtil());
                List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems = enumFieldHandler.getEnumItems(filterBo.getFieldNumber(), filterBo.getEntityNumber());
                // Here the loop runs over the enum items first, so the output keeps the item
                // order. The break adds each item at most once, even if the range lists its value
                // twice.
                if (textRange.size() > 0) {
                    for (AnObjEnumFieldHandler.AnObjEnumItem comboItem : enumItems) {
                        for (String range : textRange) {
                            if (HRStringUtils.equals(range,comboItem.getValue())) {
                                list.add(new ValueMapItem(null, comboItem.getValue(), comboItem.getName()));
                                break;
                            }
                        }
                    }
                } else {
                    list = enumItems.stream().map(item -> new ValueMapItem(null, item.getValue(), item.getName()))
                            .collect(Collectors.toList());
                }
            }
        }
        return list;
    }

    /**
     * Returns the shared schemes first and then the user's own, both for this report and publish
     * type. A scheme is flagged as changed when a share-change record names both its id and the
     * current user. Shared entries never set owner or default; owned ones set owner to true and
     * read the default flag from the row.
     */
    @ExcludeFromJacocoGeneratedReport
    public List<QuerySchemeBo> getSchemeBo(long rptManageId, String publishType) {
        List<QuerySchemeBo> list = Lists.newArrayListWithExpectedSize(16);
        // 私有
        DynamicObject[] queryDys = ReportPreViewService.getQueryScheme(rptManageId, publishType);
        // 共享
        DynamicObject[] shareDys = ReportPreViewService.getShareScheme(rptManageId, publishType);
        // 共享方案变更信息
        DynamicObject[] shareSchemeChgList = ReportPreViewService.getShareSchemeChgBySchemeId(rptManageId);
        for (DynamicObject dy : shareDys) {
            // A share row only points to its scheme, so the full scheme is loaded again by that id
            // before its fields are read.
            DynamicObject scheme = dy.getDynamicObject("scheme");
            long idScheme = scheme.getLong("id");
            scheme = ReportPreViewService.getQuerySchemeById(idScheme);
            QuerySchemeBo bo = new QuerySchemeBo();
            for (DynamicObject shareSchemeChg : shareSchemeChgList) {
                if (shareSchemeChg.getLong("scheme.id") == idScheme
                        && shareSchemeChg.getLong("user.id") == RequestContext.get().getCurrUserId()) {
                    bo.setChanged(true);
                    break;
                }
            }
            bo.setId(scheme.getString("id"));
            bo.setShareScm(scheme.getBoolean("sharescheme"));
            bo.setIndex(scheme.getInt("index"));
            bo.setReportManageId(scheme.getString("rptmanage.id"));
            bo.setSchemeName(new LocaleString(scheme.getString("name")));
            String content = scheme.getString("content");
            // content holds the scheme's saved values as a JSON list of QuerySchemeValueBo. Empty
            // content leaves the list unset rather than empty.
            if (HRStringUtils.isNotEmpty( content)) {
                List<QuerySchemeValueBo> querySchemeValueBoList = SerializationUtils.fromJsonStringToList(content,
                        QuerySchemeValueBo.class);
                bo.setQuerySchemeList(querySchemeValueBoList);
            }
            bo.setPublishType(publishType);
            list.add(bo);
        }
        // 我的
        for (DynamicObject scheme : queryDys) {
            // Owned scheme rows are used as loaded, since they come straight from the scheme
            // query.
            QuerySchemeBo bo = new QuerySchemeBo();
            for (DynamicObject shareSchemeChg : shareSchemeChgList) {
                if (shareSchemeChg.getLong("scheme.id") == scheme.getLong("id")
                        && shareSchemeChg.getLong("user.id") == RequestContext.get().getCurrUserId()) {
                   bo.setChanged(true);
                    break;
                }
            }
            bo.setId(scheme.getString("id"));
            bo.setIndex(scheme.getInt("index"));
            bo.setSchemeName(new LocaleString(scheme.getString("name")));
            bo.setShareScm(scheme.getBoolean("sharescheme"));
            bo.setDefaultScm(scheme.getBoolean("defaultscheme"));
            bo.setReportManageId(scheme.getString("rptmanage.id"));
            bo.setOwner(true);
            String content = scheme.getString("content");
            if (HRStringUtils.isNotEmpty( content)) {
                List<QuerySchemeValueBo> querySchemeValueBoList = SerializationUtils.fromJsonStringToList(content,
                        QuerySchemeValueBo.class);
                bo.setQuerySchemeList(querySchemeValueBoList);
            }
            bo.setPublishType(publishType);
            list.add(bo);
        }

        return list;
    }

    /**
     * Opens the share form "hrptmc_share_filterscheme" as a modal. schemeId must be a String
     * holding a number, because it is cast and parsed; rptManageId is passed on as given. When a
     * share record already exists for the scheme, its id becomes both the form's pk and the "pkId"
     * parameter, so the form opens on that record; otherwise no pk is set. On close, the callback
     * reaches the calling plugin under CALLBACK_KEY_SHARE_SCHEME.
     */
    @ExcludeFromJacocoGeneratedReport
    public void openShareSchemeForm(AbstractFormPlugin view, Map<String, Object> param) {
        String schemeId = (String) param.get("schemeId");
        Object rptManageId = param.get("rptManageId");
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.setFormId("hrptmc_share_filterscheme");
        DynamicObject shareSchemeBySchemeId = ReportPreViewService.getShareSchemeBySchemeId(Long.parseLong(schemeId));
        formShowParameter.setCustomParam("schemeId", schemeId);
        formShowParameter.setCustomParam("rptManageId", rptManageId);
        if (null != shareSchemeBySchemeId) {
            formShowParameter.setPkId(shareSchemeBySchemeId.get("id"));
            formShowParameter.setCustomParam("pkId", shareSchemeBySchemeId.get("id"));

        }
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(view, CALLBACK_KEY_SHARE_SCHEME));
        view.getView().showForm(formShowParameter);
    }
}

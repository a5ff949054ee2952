/*
 * Inserts subtotal rows into a page of report rows grouped by row dimensions, and keeps the stored
 * subtotal selection in line with the configured row fields. The row entry point checks the chosen
 * subtotal fields against the dimensions collected before the first index field and adds id fields
 * for base-data dimensions. subTotaling then regroups the rows level by level, from the innermost
 * chosen field outward. setSubTotalData sums each group and setAvgData finishes averages. When
 * paging is on, subtotals of groups that span pages are carried between requests in the page cache
 * under three keys and merged forward or backward by dealCacheDataByChangePage. A row beyond limit
 * is stripped from the body and used only to tell whether the last group continues on the next
 * page.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.subtotal;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.RowMeta;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hrptmc.business.repdesign.enums.ParamTypeEnum;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.SubtotalInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportInfoConstants;
import kd.hr.hrptmc.formplugin.web.repdesign.util.DrillingUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportBodyUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManageUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQueryUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.SummaryAlgorithmUtil;

/**
 * 小计合计处理类
 */
public class ReportSubTotalHandler implements ReportInfoConstants {

    private static final Log log = LogFactory.getLog(ReportSubTotalHandler.class);
    /**
     * Cache key for the running subtotals that are merged across pages, one entry per
     * getSubCacheKey.
     */
    private static final String CACHE_KEY_SUBTOTAL_ADD_DATA = "subtotalAddData";
    /**
     * Cache key for this page's own subtotals of groups that cross a page boundary; they are
     * subtracted again when paging backward.
     */
    private static final String CACHE_KEY_SUBTOTAL_PAGE_DATA = "subtotalPageData";
    /**
     * Cache key for the page number at which the page data was written; comparing it with the
     * current page gives the paging direction.
     */
    private static final String CACHE_KEY_SUBTOTAL_PAGE = "subtotalPage";
    /**
     * Joins group values into a key, e.g. dept D1 and team T1 give "!D1!T1".
     */
    private static final String SEPARATOR_GROUP_BY = "!";

    /**
     * 判断行维度下的字段是否可以启用小计
     * 维度必须大于一个，且至少有一个指标
     *
     * @param rows        行维度
     * @param dimFieldInfos 可用行维度
     * @return 提示语
     */
    public static String checkRowFieldInfoCanSub(List<RowFieldInfo> rows, List<FieldInfo> dimFieldInfos) {
        // 判断行维度是否可以启用，必须有指标和维度
        int proxyIndex = -1;
        int rowFillFieldsSize = rows.size();
        for (int i = 0; i < rowFillFieldsSize; i++) {
            RowFieldInfo rowFieldInfo = rows.get(i);
            String mergeType = rowFieldInfo.getMergeType();
            // Merge type "0" is a single field: a dimension (type "1") is collected, and an index
            // (type "2") ends the scan.
            if ("0".equals(mergeType)) {
                FieldInfo fieldInfo = rowFieldInfo.getGroupName();
                String type = fieldInfo.getType();
                if ("1".equals(type)) {
                    dimFieldInfos.add(fieldInfo);
                } else if ("2".equals(type)) {
                    proxyIndex = i;
                    break;
                }
            } else if ("1".equals(mergeType)) {
                // Merge type "1" holds child fields; dimensions met during the recursive test are
                // collected, and a returned field marks that the group holds an index, which ends
                // the scan.
                FieldInfo fieldInfo = FieldInfoUtil.recursiveTest(rowFieldInfo._getChildFields(), field -> {
                    String type = field.getType();
                    if ("1".equals(type)) {
                        dimFieldInfos.add(field);
                        return false;
                    }

                    return "2".equals(type);
                });

                if (null != fieldInfo) {
                    proxyIndex = i;
                    break;
                }
            } else if ("2".equals(mergeType)) {
                // Merge type "2" ends the scan at once without collecting anything.
                proxyIndex = i;
                break;
            }
        }

        // Passes only when an index was found and at least two dimensions precede it, e.g. [dept,
        // team, amount] passes and [dept, amount] does not; dimFieldInfos is filled even when the
        // message is returned, and the row handler relies on that.
        if (proxyIndex != -1 && dimFieldInfos.size() >= 2) {
            return null;
        }

        return ResManager.loadKDString("当前报表配置不支持启用小计行，请补充维度和指标数量后重试。", "ReportManageEditPlugin_4", "hrmp-hrptmc-formplugin");
    }

    /**
     * 小计处理
     *
     * @param subtotal  配置信息
     * @param newFields 行维度字段集合
     */
    public static void handleSubTotal(SubtotalInfo subtotal, List<FieldInfo> newFields) {
        // 剔除新字段集合中已不存在的小计字段
        List<FieldInfo> fields = subtotal.getFields();
        // Drops chosen fields whose alias no longer appears among the new row fields; the removal
        // changes the list held by subtotal.
        Iterator<FieldInfo> iterator = fields.iterator();
        while (iterator.hasNext()) {
            FieldInfo fieldInfo = iterator.next();
            boolean isContain = newFields.stream()
                .anyMatch(newField -> Objects.equals(fieldInfo.getNumberAlias(), newField.getNumberAlias()));
            if (!isContain) {
                iterator.remove();
            }
        }

        // 如果删除后无计算字段，则自动清理掉小计勾选项
        List<FieldInfo> orderFields = new ArrayList<>(10);
        boolean isEmpty = fields.isEmpty();
        // An empty selection switches subtotals off and stores an empty list.
        if (isEmpty) {
            subtotal.setSubtotal(false);
        } else {
            // 按新字段集合的顺序重新排序小计字段
            for (FieldInfo fieldInfo : newFields) {
                boolean isContain = fields.stream()
                    .anyMatch(newField -> Objects.equals(fieldInfo.getNumberAlias(), newField.getNumberAlias()));
                if (isContain) {
                    orderFields.add(fieldInfo);
                }
            }
        }
        subtotal.setFields(orderFields);
    }

    /**
     * 报表小计
     *
     * @param reportQueryParamInfo 入参对象
     * @param body                 报表数据
     * @param rowMeta              行元数据
     * @return 处理后数据
     */
    public static List<Map<String, Object>> handleSubTotal(ReportQueryParamInfo reportQueryParamInfo,
                                                           List<Map<String, Object>> body, RowMeta rowMeta) {
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        int limit = reportQueryParamInfo.getLimit();
        // The body is returned as is when subtotals are off or there is no data, and its row past
        // limit is not stripped here.
        if (!ReportSubTotalHandler.getIsSubTotal(reportManageConfigInfo) || CollectionUtils.isEmpty(body)) {
            return body;
        }

        SubtotalInfo subtotal = reportManageConfigInfo.getReportConfig().getSubtotal();
        List<FieldInfo> userChooseFields = subtotal.getFields();
        // 处理小计字段对应的下转字段配置
        DrillingUtil.replaceSubtotalFields(reportManageConfigInfo, userChooseFields);
        List<RowFieldInfo> rows = reportManageConfigInfo.getRows();
        List<FieldInfo> canSubTotalRowFields = new ArrayList<>(10);
        // The message is ignored and only the collected dimensions are used, so a layout with no
        // index still yields all its dimensions.
        checkRowFieldInfoCanSub(rows, canSubTotalRowFields);
        // 处理行维度字段的下转字段配置
        DrillingUtil.replaceSubtotalFields(reportManageConfigInfo, canSubTotalRowFields);
        // Without groupable dimensions or a selection, no subtotals are added, but the row past
        // limit is still dropped as in the subtotal path.
        if (canSubTotalRowFields.size() <= 0 || userChooseFields == null) {
            // 如果无计算分组字段，则清理最后一行数据
            removeBodyLastLine(body, limit);
            return body;
        }
        // 最后一个维度字段不能作为小计字段，从用户选择中剔除
        FieldInfo cantSubFieldInfo = canSubTotalRowFields.get(canSubTotalRowFields.size() - 1);
        userChooseFields.removeIf(chooseField ->
                StringUtils.equals(chooseField.getNumberAlias(), cantSubFieldInfo.getNumberAlias()));
        // 剔除不在可小计行维度中的用户选择字段
        Iterator<FieldInfo> iterator = userChooseFields.iterator();
        while (iterator.hasNext()) {
            FieldInfo next = iterator.next();
            boolean isContain = false;
            for (FieldInfo canSubTotalRowField : canSubTotalRowFields) {
                if (StringUtils.equals(next.getNumberAlias(), canSubTotalRowField.getNumberAlias())) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                iterator.remove();
            }
        }
        // If no valid choice remains, the body is handled as if nothing were selected.
        if (userChooseFields.isEmpty()) {
            removeBodyLastLine(body, limit);
            return body;
        }

        // 如果是基础资料，则需要添加相应的Id字段
        addBaseDataSubTotalIdField(canSubTotalRowFields);

        // 计算并插入小计行
        List<Map<String, Object>> maps = subTotaling(reportQueryParamInfo, userChooseFields, canSubTotalRowFields, body);
        // 格式化数据
        ReportBodyUtils.formatBody(reportManageConfigInfo, maps, rowMeta);
        return maps;
    }

    /**
     * Strips the lookahead row, then for each chosen field regroups the current result and appends
     * each group's rows followed by its subtotal row, with the page cache joining groups that
     * cross page boundaries. Returns a new list; body itself only loses its last row.
     */
    private static List<Map<String, Object>> subTotaling(ReportQueryParamInfo reportQueryParamInfo, List<FieldInfo> userChooseFields,
                                                         List<FieldInfo> canSubTotalRowFields, List<Map<String, Object>> body) {
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        int limit = reportQueryParamInfo.getLimit();
        ReportConfigInfo reportConfigInfo = reportManageConfigInfo.getReportConfig();
        // Must run before body is copied, so the lookahead row is neither grouped nor shown; its
        // values only identify the group that is open at the page end.
        Map<String, Object> lastLineInfo = removeBodyLastLine(body, limit);
        boolean isHaveNextPageData = lastLineInfo != null;
        List<Map<String, Object>> result = new ArrayList<>(body);
        //获取页面缓存小计分组数据
        PageCache pageCache = new PageCache(reportQueryParamInfo.getPageId());
        int currentPage = reportConfigInfo.getCurrentPage();
        // Page one starts a fresh accumulation and drops anything cached by an earlier run.
        if (1 == reportConfigInfo.getCurrentPage()) {
            removeSubTotalPageCache(pageCache);
        }
        //储存每个小计分组的增量纵向混合数据，按其子类型，分组字段字符串为key来区分，存纵向混合的分组字段key和分组值value，以及其他横向混合字段数据也缓存起来
        int size = userChooseFields.size();
        //上次缓存是在第几页
        String subTotalPageStr = pageCache.get(CACHE_KEY_SUBTOTAL_PAGE);
        //上次缓存的小计分组数据
        String subTotalPageDataStr = pageCache.get(CACHE_KEY_SUBTOTAL_PAGE_DATA);
        //上次储存，这次还没用到的已经被纵向混合过的小计分组数据
        String subTotalAddDataStr = pageCache.get(CACHE_KEY_SUBTOTAL_ADD_DATA);
        //非首页时，从缓存中获取
        Map<String, Map<String, Object>> currentPageSubTotalData = Maps.newHashMapWithExpectedSize(size);
        Map<String, Map<String, Object>> lastPageSubTotalData = Maps.newHashMapWithExpectedSize(size);
        Map<String, Map<String, Object>> addSubTotalData = Maps.newHashMapWithExpectedSize(size);
        int cachePage = 1;
        // Cached state is read only in paging mode; cachePage stays 1 when no page data was
        // written, so any later page counts as forward paging.
        if (reportConfigInfo.getPage()) {
            if (StringUtils.isNotEmpty(subTotalPageStr) && StringUtils.isNotEmpty(subTotalPageDataStr)) {
                lastPageSubTotalData = SerializationUtils.fromJsonString(subTotalPageDataStr, Map.class);
                cachePage = Integer.parseInt(subTotalPageStr);
            }
            if (StringUtils.isNotEmpty(subTotalAddDataStr)) {
                addSubTotalData = SerializationUtils.fromJsonString(subTotalAddDataStr, Map.class);
            }
        }
        // A configured subtotal name, in the current locale, replaces the default label.
        String subTotalName = ResManager.loadKDString("小计", "ReportManageUtil_0", "hrmp-hrptmc-formplugin");
        if (null != reportConfigInfo.getSubtotal().getName()) {
            subTotalName = reportConfigInfo.getSubtotal().getName().getLocaleValue();
        }

        Set<String> nonAggIndexAlias = ReportQueryUtil.getNonAggIndexAlias(reportManageConfigInfo);
        // Walks the selection from the deepest chosen field outward. Each pass regroups result,
        // which by then holds the inner subtotal rows; these carry copies of the outer grouping
        // values, so each lands inside its outer group. E.g. with dims [dept, team, person] and
        // selection [dept, team], the team pass writes the label into person, then the dept pass
        // writes it into team.
        for (int i = size - 1; i >= 0; i--) {
            FieldInfo userChooseField = userChooseFields.get(i);
            List<FieldInfo> equalFields = new ArrayList<>(10);
            //行维度中选择字段的下一个字段
            FieldInfo userChooseNextField = getFieldInfo(canSubTotalRowFields, userChooseField, equalFields);

            //数据按分组字段的值分组
            //分组值相同的数据在一起，分组形式为 ：Map<!分组值1!分组值2!分组值3,List<分组组内数据>>,
            Map<String, List<Map<String, Object>>> groupBody = groupBodyData(result, equalFields);

            StringBuilder lastLineDataGroupKey = new StringBuilder();
            //获取组key
            if (isHaveNextPageData) {
                setSubTotalGroupKey(equalFields, lastLineInfo, lastLineDataGroupKey);
            }
            String lastLineSubKey = lastLineDataGroupKey.toString();
            //计数进第几个小计分组
            int groupBodyIndex = 0;
            for (Map.Entry<String, List<Map<String, Object>>> entry : groupBody.entrySet()) {
                List<Map<String, Object>> groupData = entry.getValue();
                String subKey = entry.getKey();
                String subCacheKey = getSubCacheKey(userChooseField, subKey);
                //计算当前分组的小计数据
                Map<String, Object> subTotalData = getSubTotalData(reportManageConfigInfo, canSubTotalRowFields,
                        equalFields, groupData, userChooseField, userChooseNextField, subTotalName, nonAggIndexAlias);
                //如果跳转到下一页时，要销毁其addSubTotalData对应的缓存数据
                if (cachePage < currentPage) {
                    if (groupBodyIndex++ != 0) {
                        //同一个维度下，取第一个小计
                        addSubTotalData.remove(subCacheKey);
                    }
                }
                //如果跳转到下一页时，要尝试获取其addSubTotalData对应的缓存数据
                Map<String, Object> addSubTotalDataMap = dealCacheDataByChangePage(reportConfigInfo, canSubTotalRowFields,
                        lastPageSubTotalData, addSubTotalData, cachePage, currentPage, equalFields, subCacheKey, subTotalData);
                result.addAll(groupData);
                // 如果该分组在下一页还有数据，不要添加小计行
                if (isHaveNextPageData && StringUtils.equals(subKey, lastLineSubKey)) {
                    //纵向小计内容存储进currentPageSubTotalData中的key包含可选维度名称
                    currentPageSubTotalData.put(subCacheKey, subTotalData);
                    addSubTotalData.putIfAbsent(subCacheKey, subTotalData);
                } else {
                    // A group that closes on this page after earlier pages shows the merged
                    // running total, with the label written into its next field, instead of the
                    // page-local sum.
                    if (reportConfigInfo.getPage() && addSubTotalDataMap != null) {
                        //构建本页小计缓存数据,并使用纵向混合后的小计数据作为小计行
                        currentPageSubTotalData.put(subCacheKey, subTotalData);
                        addSubTotalDataMap.put(userChooseNextField.getNumberAlias(), subTotalName);
                        result.add(addSubTotalDataMap);
                    } else {
                        // Otherwise the subtotal covers only this page's rows.
                        result.add(subTotalData);
                    }
                }
            }
        }

        // Empty maps leave earlier cache entries as they were rather than clearing them.
        if (reportConfigInfo.getPage()) {
            //存储纵向混合需要用到，未被取出的小计分组数据
            if (!addSubTotalData.isEmpty()) {
                pageCache.put(CACHE_KEY_SUBTOTAL_ADD_DATA, SerializationUtils.toJsonString(addSubTotalData));
            }
            //用于跳转到下一页时做对比
            if (!currentPageSubTotalData.isEmpty()) {
                pageCache.put(CACHE_KEY_SUBTOTAL_PAGE_DATA, SerializationUtils.toJsonString(currentPageSubTotalData));
                pageCache.put(CACHE_KEY_SUBTOTAL_PAGE, String.valueOf(currentPage));
            }
        } else {
            // Without paging no state is carried between requests.
            removeSubTotalPageCache(pageCache);
        }

        return result;
    }

    /**
     * Merges this group's page-local subtotal into its running total, choosing the direction by
     * comparing the cached page with the current one. Moving back subtracts what the last cached
     * page stored for the group, moving forward adds this page's sum, and staying on the same page
     * leaves the total alone. The stored entry is updated in place and returned.
     */
    private static Map<String, Object> dealCacheDataByChangePage(ReportConfigInfo reportConfigInfo, List<FieldInfo> canSubTotalRowFields,
                                                                 Map<String, Map<String, Object>> lastPageSubTotalData,
                                                                 Map<String, Map<String, Object>> addSubTotalData, int cachePage,
                                                                 int currentPage, List<FieldInfo> equalFields, String subCacheKey,
                                                                 Map<String, Object> subTotalData) {
        Map<String, Object> addSubTotalDataMap = addSubTotalData.get(subCacheKey);
        if (reportConfigInfo.getPage() && addSubTotalDataMap != null) {
            Map<String, Object> lastPageSubTotalMap;
            Map.Entry<String, Object> objectEntry;
            // E.g. a running total of 30 with a cached page part of 12 becomes 18 when paging
            // back; without a cached part it is left unchanged.
            if (cachePage > currentPage) {
                //向前翻页时，减去上次缓存页的小计分组数据
                lastPageSubTotalMap = lastPageSubTotalData.get(subCacheKey);
                if (lastPageSubTotalMap != null) {
                    for (Map.Entry<String, Object> entry : lastPageSubTotalMap.entrySet()) {
                        objectEntry = entry;
                        setSubTotalData(equalFields, canSubTotalRowFields, addSubTotalDataMap, objectEntry, false);
                    }
                    addSubTotalData.put(subCacheKey, addSubTotalDataMap);
                }
            } else if (cachePage < currentPage) {
                //向后翻页时，累加当前分组的小计数据
                for (Map.Entry<String, Object> entry : subTotalData.entrySet()) {
                    objectEntry = entry;
                    setSubTotalData(equalFields, canSubTotalRowFields, addSubTotalDataMap, objectEntry, true);
                }
                addSubTotalData.put(subCacheKey, addSubTotalDataMap);
            }
        }
        return addSubTotalDataMap;
    }

    /**
     * Sums one group's detail rows into a new subtotal row. The row is marked and lists the
     * dimensions before the chosen field as its merge fields. Grouping values are copied and
     * deeper dimensions blanked, other values summed, averages applied, and the label written into
     * the field after the chosen one.
     */
    private static Map<String, Object> getSubTotalData(ReportManageConfigInfo reportManageConfigInfo,
                                                       List<FieldInfo> canSubTotalRowFields, List<FieldInfo> equalFields,
                                                       List<Map<String, Object>> groupData, FieldInfo userChooseField, FieldInfo userChooseNextField,
                                                       String subTotalName, Set<String> nonAggIndexAlias) {
        Map<String, Object> subTotalData = new HashMap<>(16);
        ReportConfigInfo reportConfigInfo = reportManageConfigInfo.getReportConfig();
        List<RowFieldInfo> rows = reportManageConfigInfo.getRows();
        subTotalData.put("kingdeeSubtotalMark", "true");
        //标记小计分组,取父级分组字段
        List<String> mergeField = new ArrayList<>(canSubTotalRowFields.size());
        // E.g. dims [dept, team, person] with team chosen give merge fields [dept].
        for (FieldInfo fieldInfo : canSubTotalRowFields) {
            if (fieldInfo.getNumberAlias().equals(userChooseField.getNumberAlias())) {
                break;
            }
            mergeField.add(fieldInfo.getNumberAlias());
        }
        subTotalData.put("kingdeeSubtotalField", mergeField);
        //计算出小计合计结果
        for (Map<String, Object> data : groupData) {
            // 存在小计直接跳过
            if ("true".equals(data.get("kingdeeSubtotalMark"))) {
                continue;
            }
            for (Map.Entry<String, Object> objectEntry : data.entrySet()) {
                setSubTotalData(equalFields, canSubTotalRowFields, subTotalData, objectEntry, true);
            }
        }
        // 设置平均计算
        setAvgData(reportConfigInfo.getIndexAlgorithmList(), rows, subTotalData, nonAggIndexAlias, groupData);

        //修改下一个字段的值为小计
        subTotalData.put(userChooseNextField.getNumberAlias(), subTotalName);
        return subTotalData;
    }

    /**
     * Partitions rows by the "!"-joined values of equalFields in first-seen order, keeping row
     * order inside each group, then clears the input list.
     */
    private static Map<String, List<Map<String, Object>>> groupBodyData(List<Map<String, Object>> result,
                                                                        List<FieldInfo> equalFields) {
        Map<String, List<Map<String, Object>>> groupBody = new LinkedHashMap<>(16);
        // 按分组键对数据分组
        for (Map<String, Object> data : result) {
            StringBuilder key = new StringBuilder();
            setSubTotalGroupKey(equalFields, data, key);
            String subKey = key.toString();
            List<Map<String, Object>> reportBodyInfos = groupBody.get(subKey) != null ?
                    groupBody.get(subKey) : new ArrayList<>();
            reportBodyInfos.add(data);
            groupBody.put(subKey, reportBodyInfos);
        }
        //已完成分组
        result.clear();
        return groupBody;
    }

    /**
     * Fills equalFields with the dimensions up to and including the chosen one and returns the
     * dimension after it, stepping over one base-data id field. The chosen field must not be last;
     * if it is not found, equalFields gets every dimension and an empty FieldInfo is returned.
     */
    private static FieldInfo getFieldInfo(List<FieldInfo> canSubTotalRowFields, FieldInfo userChooseField,
                                          List<FieldInfo> equalFields) {
        FieldInfo userChooseNextField = new FieldInfo();
        for (int i = 0; i < canSubTotalRowFields.size(); i++) {
            FieldInfo subTotalField = canSubTotalRowFields.get(i);
            equalFields.add(subTotalField);
            if (StringUtils.equals(userChooseField.getNumberAlias(), subTotalField.getNumberAlias())) {
                userChooseNextField = canSubTotalRowFields.get(i + 1);
                if (userChooseNextField._isBaseDataId()) {
                    userChooseNextField = canSubTotalRowFields.get(i + 2);
                }
                break;
            }
        }
        return userChooseNextField;
    }

    /**
     * Clears all three subtotal cache keys, so the next paged request starts a new accumulation.
     */
    private static void removeSubTotalPageCache(PageCache pageCache) {
        pageCache.remove(CACHE_KEY_SUBTOTAL_ADD_DATA);
        pageCache.remove(CACHE_KEY_SUBTOTAL_PAGE_DATA);
        pageCache.remove(CACHE_KEY_SUBTOTAL_PAGE);
    }

    /**
     * Reworks index values of a subtotal row: non-aggregated indexes with no explicit algorithm
     * show "--", and avg indexes become sum divided by count; other indexes keep their sums.
     */
    private static void setAvgData(List<Map<String, String>> indexAlgorithmList, List<RowFieldInfo> rows,
                                   Map<String, Object> subTotalData, Set<String> nonAggIndexAlias, List<Map<String, Object>> groupData) {
        if (subTotalData.containsKey("kingdeeSubtotalMark")) {
            for (Map.Entry<String, Object> objectEntry : subTotalData.entrySet()) {
                String inKey = objectEntry.getKey();
                if (ReportManageUtil.isExtField(inKey)) {
                    continue;
                }
                // Keys are mapped back to field aliases to find the row field; extension keys are
                // left as they are.
                String numberAlias = FieldInfoUtil.getNumberAlias(inKey);
                FieldInfo fieldInfo = FieldInfoUtil.findField(numberAlias, rows);

                if (null != fieldInfo && "2".equals(fieldInfo.getType())) {
                    Map<String, String> fieldAlgorithmMap = SummaryAlgorithmUtil.indexAlgorithmList2Map(indexAlgorithmList);
                    // 优先取配置的指标算法
                    String algorithm =
                            null == fieldAlgorithmMap ? fieldInfo.getAlgorithm() : fieldAlgorithmMap.get(numberAlias);
                    // Such non-aggregated indexes are shown as "--" instead of a sum.
                    if (nonAggIndexAlias.contains(numberAlias) &&
                            (StringUtils.isEmpty(algorithm) || "auto".equals(algorithm))) {
                        subTotalData.put(inKey, "--");
                        continue;
                    }

                    if (StringUtils.isEmpty(algorithm) || "auto".equals(algorithm)) {
                        algorithm = fieldInfo.getAlgorithm();
                    }

                    if ("avg".equals(algorithm)) {
                        // 如果是非聚合类指标，统计数量仅保持页面显示数量
                        String avgSum = inKey + "\u03b1avgsum";
                        String avgCount = inKey + "\u03b1avgcount";
                        Object avgCountValue = subTotalData.get(avgCount);
                        // For non-aggregated keys the divisor becomes the number of detail rows in
                        // the group on this page, not counting subtotal rows.
                        if (nonAggIndexAlias.contains(inKey)) {
                            int count = 0;
                            for (Map<String, Object> group : groupData) {
                                if (!group.containsKey("kingdeeSubtotalMark")) {
                                    count++;
                                }
                            }
                            if (count > 0) {
                                avgCountValue = String.valueOf(count);
                            }
                        }

                        // Divides to 10 decimal places, rounding toward zero, e.g. sum "10" over
                        // count "3" gives 3.3333333333; a missing sum or count yields 0.
                        if (!ObjectUtils.isEmpty(subTotalData.get(avgSum)) && !ObjectUtils.isEmpty(avgCountValue)) {
                            BigDecimal avg = new BigDecimal((String) subTotalData.get(avgSum)).
                                    divide(new BigDecimal((String) avgCountValue), 10, RoundingMode.DOWN);
                            subTotalData.put(inKey, avg);
                        } else {
                            subTotalData.put(inKey, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Folds one cell of a source row into the subtotal row, adding or subtracting as isAddSubTotal
     * says. Each summed key also keeps a running sum under the αavgsum suffix and a count of
     * contributing rows under αavgcount, which setAvgData reads.
     */
    private static void setSubTotalData(List<FieldInfo> equalFields, List<FieldInfo> canSubTotalRowFields, Map<String, Object> subTotalData,
                                        Map.Entry<String, Object> objectEntry, boolean isAddSubTotal) {
        String inKey = objectEntry.getKey();
        Object inValue = objectEntry.getValue();

        // Keys ending in "#df" and the average helper keys are skipped, so they are not summed as
        // data.
        if (inKey.endsWith("#df") || inKey.endsWith("\u03b1avgsum") || inKey.endsWith("\u03b1avgcount")) {
            return;
        }
        //小计标记字段不参与计算
        if ("kingdeeSubtotalMark".equals(inKey)) {
            return;
        }
        //分组字段直接取原值
        for (FieldInfo equalField : equalFields) {
            if (StringUtils.equals(inKey, equalField.getNumberAlias())) {
                subTotalData.put(inKey, inValue);
                return;
            }
        }

        int i = equalFields.size();
        // Dimensions deeper than the grouping fields are blanked, because the subtotal spans
        // several of their values.
        for (int canSubTotalRowFieldsSize = canSubTotalRowFields.size(); i < canSubTotalRowFieldsSize; i++) {
            FieldInfo fieldInfo = canSubTotalRowFields.get(i);
            if (StringUtils.equals(inKey, fieldInfo.getNumberAlias())) {
                subTotalData.put(inKey, "");
                return;
            }
        }

        //如果数据为空且已存在该字段，则不进行累加
        boolean flag = inValue == null || (inValue instanceof String && StringUtils.isEmpty((String) inValue));
        // A null or empty cell never overwrites an existing value; the first such cell seeds the
        // key and then continues into the sum below.
        if (flag) {
            if (subTotalData.containsKey(inKey)) {
                return;
            }
            subTotalData.put(inKey, inValue);
        }
        Object addValue = subTotalData.get(inKey);
        //横向累加计算或纵向混合累加计算
        Object accumulateValue = addSubTotalInfo(addValue,
                inValue, isAddSubTotal);
        subTotalData.put(inKey, accumulateValue);
        subTotalData.put(inKey + "\u03b1avgsum", accumulateValue);
        //累加计数，用于计算平均值
        Object avgCount = subTotalData.get(inKey + "\u03b1avgcount");
        if (ObjectUtils.isEmpty(avgCount)) {
            avgCount = "0";
        }
        // Counts contributing rows, e.g. three numeric cells give "3".
        subTotalData.put(inKey + "\u03b1avgcount", Long.parseLong(String.valueOf(avgCount)) + 1 + "");
    }

    /**
     * Adds or subtracts two values as BigDecimal parsed from their string forms, treating null as
     * 0. Returns the result as a string, or an empty string when either side is not numeric; that
     * empty string stays empty on later additions.
     */
    private static Object addSubTotalInfo(Object valueA, Object valueB, boolean isAdd) {
        if (valueA == null) {
            valueA = 0;
        }
        if (valueB == null) {
            valueB = 0;
        }
        String result = "";
        try {
            String strA = String.valueOf(valueA);
            String strB = String.valueOf(valueB);

            BigDecimal bigDecimalA = new BigDecimal(strA);
            BigDecimal bigDecimalB = new BigDecimal(strB);
            BigDecimal add;
            if (isAdd) {
                add = bigDecimalA.add(bigDecimalB);
            } else {
                add = bigDecimalA.subtract(bigDecimalB);
            }
            result = add.toString();
        } catch (NumberFormatException e) {
            log.info("输入的非数字，无法计算小计行。");
        }
        return result;
    }

    /**
     * Removes and returns the last row when body holds at least limit rows, e.g. limit 3 with
     * three rows returns the third and leaves two; otherwise returns null and leaves body intact.
     */
    private static Map<String, Object> removeBodyLastLine(List<Map<String, Object>> body, int limit) {
        if (body.size() >= limit) {
            return body.remove(body.size() - 1);
        }
        return null;
    }

    /**
     * Appends "!" and each grouping value to key; null becomes an empty string, so null and ""
     * fall into the same group.
     */
    private static void setSubTotalGroupKey(List<FieldInfo> equalFields, Map<String, Object> data, StringBuilder key) {
        for (FieldInfo equalField : equalFields) {
            String numberAlias = equalField.getNumberAlias();
            Object value = data.get(numberAlias);
            key.append(SEPARATOR_GROUP_BY)
                    .append(value == null ? "" : String.valueOf(value));
        }
    }

    /**
     * E.g. chosen field team with group key "!D1!T1" gives "team_!D1!T1".
     */
    private static String getSubCacheKey(FieldInfo userChooseField, String subKey) {
        return userChooseField.getNumberAlias() + "_" + subKey;
    }

    /**
     * 是否开启小计合计
     *
     * @param reportManageConfigInfo 配置信息
     * @return 结果
     */
    public static boolean getIsSubTotal(ReportManageConfigInfo reportManageConfigInfo) {
        if (reportManageConfigInfo != null && reportManageConfigInfo.getReportConfig() != null){
            return getIsSubTotal(reportManageConfigInfo.getReportConfig());
        }
        return false;
    }

    /**
     * 是否开启小计合计
     *
     * @param reportConfigInfo 配置信息
     * @return 结果
     */
    public static boolean getIsSubTotal(ReportConfigInfo reportConfigInfo) {
        if (reportConfigInfo == null) {
            return false;
        }
        SubtotalInfo subtotal = reportConfigInfo.getSubtotal();
        return subtotal != null && subtotal.getSubtotal() && subtotal.getFields() != null && !subtotal.getFields().isEmpty();
    }

    /**
     * 将对应基础资料的id字段，添加到小计字段集合中
     *
     * @param canSubTotalRowFields 可小计字段集合
     */
    private static void addBaseDataSubTotalIdField(List<FieldInfo> canSubTotalRowFields) {
        Set<String> idFieldAliasSet = Sets.newHashSetWithExpectedSize(canSubTotalRowFields.size());
        for (int index = 0; index < canSubTotalRowFields.size(); index++) {
            FieldInfo fieldInfo = canSubTotalRowFields.get(index);
            // 如果是基础资料字段，获取对应Id字段
            FieldInfo dimBDFieldInfo = getDimBDFieldInfo(fieldInfo);
            if (dimBDFieldInfo != null && !idFieldAliasSet.contains(fieldInfo.getNumber())) {
                idFieldAliasSet.add(fieldInfo.getNumber());
                canSubTotalRowFields.add(index, dimBDFieldInfo);
                index++;
            }
        }
    }

    /**
     * 如果属性字段是基础资料，获取该基础资料对应id字段
     *
     * @param propertyFieldInfo 字段属性信息
     * @return 字段信息
     */
    public static FieldInfo getDimBDFieldInfo(FieldInfo propertyFieldInfo) {
        String complexType = propertyFieldInfo.getComplexType();
        String number = propertyFieldInfo.getNumber();
        int dotIndex = number.lastIndexOf(".");
        if (dotIndex > 0
                && (FieldComplexType.BASE_DATA.getValue().equals(complexType)
                || FieldComplexType.ADMIN_ORG.getValue().equals(complexType)
                || FieldComplexType.HIS_BASE_DATA.getValue().equals(complexType))) {
            FieldInfo idFieldInfo = new FieldInfo();
            idFieldInfo.setNumber(number.substring(0, dotIndex + 1) + "id");
            // 实体编码
            idFieldInfo.setEntityNumber(propertyFieldInfo.getEntityNumber());
            // 资料编码
            idFieldInfo.setBaseDataNum(propertyFieldInfo.getBaseDataNum());
            idFieldInfo.setNumberAlias(idFieldInfo.getNumber());
            idFieldInfo.setFieldPath(idFieldInfo.getNumber());
            // 维度字段
            idFieldInfo.setType("1");
            // 指标类型沿用属性字段
            idFieldInfo.setIdxType(propertyFieldInfo.getIdxType());
            // 参数类型
            idFieldInfo.setParamType(ParamTypeEnum.TEXT.getType());
            // 数据类型
            idFieldInfo.setValueType(DataTypeEnum.STRING.getDataTypeKey());
            // 基础资料类型
            idFieldInfo.setComplexType(complexType);
            // 控件类型
            idFieldInfo.setControlType(FieldControlType.TEXT.getValue());
            return idFieldInfo;
        }
        return null;
    }

}

/*
 * Turns a report calculation result into the row and cell objects the report page shows. getBody
 * handles flat results and getTreeBody handles nested ones, whose child rows sit in a "children"
 * list with path-style ids. Both copy each result row into a map keyed by row-meta field names,
 * format numeric values in place (keeping raw values under "#df" keys), pass the list to
 * ReportSubTotalHandler, and convert it with bodyMap2Info. bodyMap2Info attaches sibling ids to
 * name and number cells and picks a total, subtotal or rule-based style for each cell through
 * getStyle.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.ruleengine.utils.IDStringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hrptmc.business.repcalculate.model.CalResult;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repdesign.ReportStyleRuleService;
import kd.hr.hrptmc.business.repdesign.info.DataFormatInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyCellInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.formplugin.web.repdesign.subtotal.ReportSubTotalHandler;

/**
 * 报表结果工具类
 * 
 */
public class ReportBodyUtils implements ReportManageConstants {

    private static final Log log = LogFactory.getLog(ReportBodyUtils.class);
    private static final String CHILDREN = "children";
    private static final String ADMINORGID = "adminOrgId";
    /**
     * Suffix for the key that keeps a cell's value before formatting, so "amount" keeps its raw
     * value under "amount#df".
     */
    private static final String BEFORE_DATA_FORMAT = "#df";
    /**
     * Maps the round-method codes held in DataFormatInfo to BigDecimal rounding modes: "roundup"
     * rounds away from zero, "rounddown" truncates toward zero, and "rounding" rounds half up.
     */
    private static final Map<String, RoundingMode> ROUNDING_MAP =
        Maps.newHashMapWithExpectedSize(4);

    static {
        ROUNDING_MAP.put("roundup", RoundingMode.UP);
        ROUNDING_MAP.put("rounddown", RoundingMode.DOWN);
        ROUNDING_MAP.put("rounding", RoundingMode.HALF_UP);
    }

    /**
     * 装载分页报表数据
     * 
     * @param reportResult
     * @param reportQueryParamInfo
     * @return
     */
    public static List<ReportBodyRowInfo> getBody(ReportResult reportResult,
        ReportQueryParamInfo reportQueryParamInfo) {
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        List<Map<String, Object>> body = new ArrayList<>(16);
        RowMeta rowMeta = reportResult.getRowMeta();
        String[] fieldNames = rowMeta.getFieldNames();
        List<CalResult> calResultList = reportResult.getCalResultList();
        if (CollectionUtils.isNotEmpty(calResultList)) {
            log.info("resultSize:{}", calResultList.size());
        }
        for (CalResult calResult : calResultList) {
            // 结果处理
            Row row = calResult.getRowData();
            // Each map gets every field name from the row meta, including null values, so the
            // later formatting and subtotal steps see the same key set on every row.
            Map<String, Object> resultMap = new HashMap<>(fieldNames.length);
            for (String fieldName : fieldNames) {
                resultMap.put(fieldName, row.get(fieldName));
            }
            body.add(resultMap);
        }

        // 格式化
        formatBody(reportManageConfigInfo, body, rowMeta);

        // 小计合计
        body = ReportSubTotalHandler.handleSubTotal(reportQueryParamInfo, body, rowMeta);
        // The formatted list, which by now holds raw values under "#df" keys, goes through
        // subtotal handling, and the list that step returns is what is turned into cells.
        return bodyMap2Info(body, reportQueryParamInfo);
    }

    /**
     * 格式化
     * 
     * @param reportManageConfigInfo
     * @param body
     * @param rowMeta
     */
    public static void formatBody(ReportManageConfigInfo reportManageConfigInfo,
        List<Map<String, Object>> body, RowMeta rowMeta) {
        // Returns with nothing changed when there are no rows or no row fields are configured.
        if (CollectionUtils.isEmpty(body) || CollectionUtils.isEmpty(reportManageConfigInfo.getRows())) {
            return;
        }
        // Only fields of type "2" are formatted: the row's group field, and for merged rows every
        // nested child field reached by FieldInfoUtil.recursive.
        for (RowFieldInfo rowFieldInfo : reportManageConfigInfo.getRows()) {
            // 主字段
            if ("2".equals(rowFieldInfo.getGroupName().getType())) {
                formatRows(rowFieldInfo.getGroupName(), body, rowMeta);
            }
            if (rowFieldInfo._isMerge()) {
                FieldInfoUtil.recursive(rowFieldInfo._getChildFields(), fieldInfo -> {
                    // 普通列处理
                    if ("2".equals(fieldInfo.getType())) {
                        formatRows(fieldInfo, body, rowMeta);
                    }
                });
            }
        }

    }

    /**
     * Formats one configured field in every row, then recurses into each row's "children" list so
     * tree rows at any depth get the same format.
     */
    private static void formatRows(FieldInfo fieldInfo, List<Map<String, Object>> body, RowMeta rowMate) {
        String numberAlias = fieldInfo.getNumberAlias();
        DataFormatInfo dataFormatInfo = fieldInfo.getDataFormat();
        for (Map<String, Object> rowMap : body) {
            // 返回属于该列的所有key，过滤掉非展示值key
            List<String> keys = rowMap.keySet().stream()
                .filter(key -> numberAlias.equals(FieldInfoUtil.getNumberAlias(key)) && !ReportManageUtil
                    .isExtField(key))
                .collect(Collectors.toList());
            for (String key : keys) {
                formatRows(dataFormatInfo, rowMap, key, rowMate);
            }

            if (null != rowMap.get(CHILDREN)) {
                formatRows(fieldInfo, (List<Map<String, Object>>)rowMap.get(CHILDREN), rowMate);
            }
        }
    }

    /**
     * Rewrites one cell in place, the key being a full row key; with no custom format only
     * integer, long and decimal columns change, and other types keep their value with no "#df"
     * entry.
     */
    private static void formatRows(DataFormatInfo dataFormatInfo, Map<String, Object> rowMap,
        String numberAlias, RowMeta rowMate) {
        // 未设置自定义格式的数值型字段，四舍五入取整，空值视为0，并保留原值
        if (null == dataFormatInfo) {
            // The column type comes from the row meta by key, so the key must exist there.
            DataType dataType = rowMate.getDataType(rowMate.getFieldIndex(numberAlias));
            Object value = rowMap.get(numberAlias);
            // “--”保留原样
            if ("--".equals(value)) {
                return;
            }
            if (DataType.LongType.equals(dataType) || DataType.IntegerType.equals(dataType)
                || DataType.BigDecimalType.equals(dataType)) {
                if (value == null) {
                    value = 0;
                }
                // Example: a decimal 1234.5 becomes "1235" and keeps 1234.5 under "#df", while
                // null becomes "0" and stores 0 under "#df".
                rowMap.put(numberAlias,
                    new BigDecimal(String.valueOf(value)).setScale(0, RoundingMode.HALF_UP).toPlainString());
                rowMap.put(numberAlias + BEFORE_DATA_FORMAT, value);
            }
            return;
        }

        Object value;
        // 对于已存在的#df,不进行初始化
        if (rowMap.containsKey(numberAlias + BEFORE_DATA_FORMAT)) {
            value = rowMap.get(numberAlias + BEFORE_DATA_FORMAT);
        } else {
            value = rowMap.get(numberAlias);
            rowMap.put(numberAlias + BEFORE_DATA_FORMAT, value);
        }
        // “--”保留原样
        if ("--".equals(value)) {
            return;
        }

        // 空值或零值处理
        if (ObjectUtils.isEmpty(value) || BigDecimal.ZERO.compareTo(new BigDecimal(value.toString())) == 0) {
            // 空值展示规则
            if (!"2".equals(dataFormatInfo.getNullRule())) {
                rowMap.put(numberAlias, null);
                return;
            } else {
                value = 0;
            }
        }
        BigDecimal temp = new BigDecimal(value.toString());
        // 展示模式-百分比
        if ("2".equals(dataFormatInfo.getDisplayMode())) {
            // Example: 0.12345 with 2 decimal digits and "rounding" gives 12.345, which becomes
            // 12.35 and is shown as "12.35%".
            temp = temp.multiply(new BigDecimal(100)).setScale(dataFormatInfo.getDecimalDigits(),
                ROUNDING_MAP.get(dataFormatInfo.getRoundMethod()));
            rowMap.put(numberAlias, temp.toPlainString() + "%");
        } else {
            // Example: 3.141 with 2 digits gives "3.14" under "rounddown" and "3.15" under
            // "roundup".
            temp = temp.setScale(dataFormatInfo.getDecimalDigits(),
                ROUNDING_MAP.get(dataFormatInfo.getRoundMethod()));
            rowMap.put(numberAlias, temp.toPlainString());
        }
    }


    /**
     * 装载树形报表数据
     * 
     * @param reportResult
     * @param reportQueryParamInfo
     * @return
     */
    public static List<ReportBodyRowInfo> getTreeBody(ReportResult reportResult,
        ReportQueryParamInfo reportQueryParamInfo) {
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        List<Map<String, Object>> body = new ArrayList<>(10);
        RowMeta rowMeta = reportResult.getRowMeta();
        String[] fieldNames = reportResult.getRowMeta().getFieldNames();
        List<CalResult> calResultList = reportResult.getCalResultList();
        if (CollectionUtils.isNotEmpty(calResultList)) {
            log.info("resultSize:{}", calResultList.size());
        }
        // The top-level id is the index as text ("0", "1", …), and children get "0-0", "0-1" and
        // so on from getTreeChildren.
        for (int i = 0; i < calResultList.size(); i++) {
            CalResult calResult = calResultList.get(i);
            Map<String, Object> resultMap = new HashMap<>(fieldNames.length);
            // A null result still adds an empty map, with no id, so later rows keep their
            // positions.
            if (calResult == null) {
                body.add(resultMap);
                continue;
            }

            Row row = calResult.getRowData();
            for (String fieldName : fieldNames) {
                resultMap.put(fieldName, row.get(fieldName));
            }
            resultMap.put("id", String.valueOf(i));
            // The org id is added only when it is present and not 0.
            if (calResult.getOrgId() != null && calResult.getOrgId() != 0L) {
                resultMap.put(ADMINORGID, calResult.getOrgId().toString());
            }
            if (CollectionUtils.isNotEmpty(calResult.getChildResultList())) {
                resultMap.put(CHILDREN,
                    getTreeChildren(calResult.getChildResultList(), fieldNames, String.valueOf(i)));
            }
            body.add(resultMap);
        }

        // 格式化
        formatBody(reportManageConfigInfo, body, rowMeta);

        // 小计合计
        body = ReportSubTotalHandler.handleSubTotal(reportQueryParamInfo, body, rowMeta);
        return ReportBodyUtils.bodyMap2Info(body, reportQueryParamInfo);
    }

    /**
     * 序列化数据集
     * 
     * @param body
     * @param reportQueryParamInfo
     * @return
     */
    public static List<ReportBodyRowInfo> bodyMap2Info(List<Map<String, Object>> body,
        ReportQueryParamInfo reportQueryParamInfo) {
        // The style map may be null, in which case only total and subtotal styles can be set.
        Map<String, List<ReportStyleMapInfo>> styleMap = reportQueryParamInfo.getStyleMap();
        List<ReportBodyRowInfo> bodyRowInfos = new ArrayList<>(body.size());
        for (Map<String, Object> row : body) {
            ReportBodyRowInfo reportBodyRowInfo = new ReportBodyRowInfo();
            for (Map.Entry<String, Object> entry : row.entrySet()) {
                String key = entry.getKey();
                Object val = entry.getValue();
                // 过滤辅助字段
                if (ReportManageUtil.isExtField(key)) {
                    continue;
                }
                // 树形结构
                if (CHILDREN.equals(key) && val instanceof List) {
                    ReportBodyCellInfo cellInfo = new ReportBodyCellInfo();
                    cellInfo.setK(key);
                    cellInfo.setV(bodyMap2Info((List<Map<String, Object>>)val, reportQueryParamInfo));
                    reportBodyRowInfo.addCell(cellInfo);
                    continue;
                }

                ReportBodyCellInfo cellInfo = new ReportBodyCellInfo();

                cellInfo.setK(key);
                // Null values are sent as an empty string.
                cellInfo.setV(val == null ? "" : val);
                // 名称带id返回
                String keyNumber = FieldInfoUtil.getNumber(key);
                if (keyNumber.endsWith(".name") || keyNumber.endsWith(".number")) {
                    String idKey = keyNumber.substring(0, keyNumber.lastIndexOf(".") + 1) + "id";
                    if (row.containsKey(idKey) && null != row.get(idKey)) {
                        cellInfo.setId(String.valueOf(row.get(idKey)));
                    }
                }
                // 设置合计样式
                if (key.contains("\u03b8") || row.containsKey("kingdeeTotalMark")) {
                    cellInfo.setS("kingdeeTotalMark");
                }
                // 设置小计样式
                else if (key.contains("\u03b7") || row.containsKey("kingdeeSubtotalMark")) {
                    // 判断是否属于多重小计
                    if (row.containsKey("kingdeeSubtotalField")) {
                        // In a row with several subtotal levels, the keys listed in
                        // kingdeeSubtotalField get no style at all, and every other cell gets the
                        // subtotal style.
                        List<String> mergeField = (List<String>)row.get("kingdeeSubtotalField");
                        // 当前单元格属于插入的小计列
                        if (!mergeField.contains(key)) {
                            cellInfo.setS("kingdeeSubtotalMark");
                        }
                    } else {
                        cellInfo.setS("kingdeeSubtotalMark");
                    }
                } else {
                    // 设置样式
                    String keyNumberAlias = FieldInfoUtil.getNumberAlias(key);
                    if (null != styleMap && styleMap.containsKey(keyNumberAlias)
                        && CollectionUtils.isNotEmpty(styleMap.get(keyNumberAlias))) {
                        // 有id时优先按id匹配样式
                        Object rv = StringUtils.isNotEmpty(cellInfo.getId()) ? cellInfo.getId()
                            : cellInfo.getV();
                        cellInfo.setS(getStyle(rv, styleMap, keyNumberAlias));
                    }
                }
                reportBodyRowInfo.addCell(cellInfo);
            }
            bodyRowInfos.add(reportBodyRowInfo);
        }
        return bodyRowInfos;
    }

    /**
     * Tests every rule for the alias in order, and the last one that matches gives the style key;
     * the result is "" when the alias has no rules or none match.
     */
    public static String getStyle(Object val, Map<String, List<ReportStyleMapInfo>> styleMap,
        String numberAlias) {
        List<ReportStyleMapInfo> styleLists = styleMap.get(numberAlias);
        String sk = "";
        if (styleLists == null) {
            return sk;
        }
        SplitDateTypeEnum splitDateTypeEnum = null;
        // The text after the first "!" in the alias is passed to SplitDateTypeEnum.getEnum and
        // then handed to the rule matcher with the value.
        if (numberAlias.contains("!")) {
            splitDateTypeEnum = SplitDateTypeEnum
                .getEnum(numberAlias.substring(numberAlias.indexOf("!") + 1));
        }
        for (ReportStyleMapInfo reportStyleMapInfo : styleLists) {
            if (ReportStyleRuleService.matchRule(val, reportStyleMapInfo.getR(), splitDateTypeEnum)) {
                sk = reportStyleMapInfo.getK();
            }
        }
        return sk;
    }

    /**
     * Builds child row maps in the same way as getTreeBody, with ids that extend the parent path,
     * for example parent "2" gives "2-0", "2-1"; it returns an empty list when fieldNames is null.
     */
    public static List<Map<String, Object>> getTreeChildren(List<CalResult> calResultList,
        String[] fieldNames, String parentId) {
        List<Map<String, Object>> childrenList = Lists.newArrayListWithCapacity(calResultList.size());
        if (fieldNames == null) {
            return childrenList;
        }
        for (int i = 0; i < calResultList.size(); i++) {
            CalResult calResult = calResultList.get(i);
            Map<String, Object> resultMap = new HashMap<>(fieldNames.length);
            // A null child adds an empty map with no id, so the indexes of its siblings, and so
            // their ids, stay the same.
            if (calResult == null) {
                childrenList.add(resultMap);
                continue;
            }

            Row row = calResult.getRowData();
            for (String fieldName : fieldNames) {
                resultMap.put(fieldName, row.get(fieldName));
            }
            // The org id is added when IDStringUtils.idNotEmpty accepts it.
            if (IDStringUtils.idNotEmpty(calResult.getOrgId())) {
                resultMap.put(ADMINORGID, calResult.getOrgId().toString());
            }
            resultMap.put("id", parentId + "-" + i);
            if (CollectionUtils.isNotEmpty(calResult.getChildResultList())) {
                resultMap.put(CHILDREN,
                    getTreeChildren(calResult.getChildResultList(), fieldNames, parentId + "-" + i));
            }
            childrenList.add(resultMap);
        }
        return childrenList;
    }

}

/*
 * Applies a report's drill-path replacements (the replaceMap in its drilling info) to headers, row
 * fields and subtotal fields. Each replaceMap entry maps a field now shown (key) to a target field
 * (value). The target is resolved by its main number against a map of the assigned object's query
 * fields and calculated fields. replaceField drives that lookup and hands each target with its key
 * to a callback. replaceDrilling and replaceDrillingField use it to swap list elements in place,
 * and replaceSubtotalFields repeats the loop itself to edit FieldInfo objects. getSuffix builds
 * the "ζ" alias suffix that keeps one field apart across different drill paths.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hrptmc.business.repdesign.field.EntityPropField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.DrillingInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

public class DrillingUtil {

    /**
     * 遍历上卷下钻的替换字段，交由consumer处理
     */
    private static void replaceField(ReportManageConfigInfo reportManageConfigInfo,
                                     BiConsumer<Object, String> consumer) {

        // With no drilling info or an empty replaceMap the callback is never invoked, and the
        // field map is not built.
        DrillingInfo drillingInfo = reportManageConfigInfo.getReportConfig().getDrillingInfo();
        if (null == drillingInfo || null == drillingInfo.getReplaceMap()
                || drillingInfo.getReplaceMap().isEmpty()) {
            return;
        }

        Map<String, Object> queryFieldMap = getQueryFieldMap(reportManageConfigInfo);

        // replaceMap的值、键与数据源中的字段进行替换
        for (Map.Entry<String, String> entry : drillingInfo.getReplaceMap().entrySet()) {

            // 被替换的字段，仅取主字段编码进行查询与比较
            String fieldKey = FieldInfoUtil.getNumber(entry.getValue());
            // If key and value share the same main number, there is nothing to swap, so the entry
            // is skipped.
            if (fieldKey.equals(FieldInfoUtil.getNumber(entry.getKey()))) {
                continue;
            }

            // This is null when the target number is in neither the query fields nor the
            // calculated fields. Each callback below then does nothing, because both of its
            // instanceof checks fail.
            Object queryFieldBo = queryFieldMap.get(fieldKey);

            consumer.accept(queryFieldBo, entry.getKey());
        }

    }

    /**
     * 将上卷下钻的字段替换成目标表头
     */
    public static void replaceDrilling(ReportManageConfigInfo reportManageConfigInfo,
                                       List<ReportHeadRowInfo> headList, Map<String, List<ReportStyleMapInfo>> styleMap) {
        // Replaces matching headers in headList by index, so the caller's list and its children
        // lists are changed in place. Each new header records the key it replaced as its drilling
        // key.
        replaceField(reportManageConfigInfo, (obj, replacedField) -> {
            for (int i = 0; i < headList.size(); ++i) {
                // Only top-level headers and their direct children are examined. A header with
                // children is not itself compared with the replaced field.
                if (CollectionUtils.isEmpty(headList.get(i).getChildren())) {
                    // 表头无父子级
                    if (replacedField.equals(headList.get(i).getCodeAlias())) {
                        if (obj instanceof QueryFieldBo) {
                            QueryFieldBo queryFieldBo = (QueryFieldBo)obj;
                            String suffix =
                                    getSuffix(replacedField, reportManageConfigInfo.getDrillingDrl());
                            String code = queryFieldBo.getFieldAlias();
                            // For example, a target alias "amt" with suffix "2_1" gives the header
                            // code alias "amtζ2_1", while the code stays "amt".
                            String codeAlias = code + "ζ" + suffix;
                            // The header is right-aligned when TransformUtil.isIndex accepts the
                            // target's value type, and left-aligned otherwise.
                            String align =
                                    TransformUtil.isIndex(queryFieldBo.getValueType()) ? "right" : "left";
                            ReportHeadRowInfo webTabHeadRowInfo =
                                    ReportHeadUtils.getReportHeadRowInfo(code, codeAlias,
                                            queryFieldBo.getFieldName().getLocaleValue(), align, styleMap);
                            // 记录被替换的字段
                            webTabHeadRowInfo.setDrillingKey(replacedField);
                            headList.set(i, webTabHeadRowInfo);
                        }
                        // The two checks are independent ifs, but an object cannot pass both
                        // unless it is an instance of both types.
                        if (obj instanceof CalculateFieldBo) {
                            CalculateFieldBo calculateFieldBo = (CalculateFieldBo)obj;
                            String suffix =
                                    getSuffix(replacedField, reportManageConfigInfo.getDrillingDrl());
                            String code = calculateFieldBo.getFieldNumber();
                            String codeAlias = code + "ζ" + suffix;
                            String align = TransformUtil.isIndex(calculateFieldBo.getValueType()) ? "right"
                                    : "left";
                            ReportHeadRowInfo webTabHeadRowInfo =
                                    ReportHeadUtils.getReportHeadRowInfo(code, codeAlias,
                                            calculateFieldBo.getFieldName().getLocaleValue(), align, styleMap);
                            // 记录被替换的字段
                            webTabHeadRowInfo.setDrillingKey(replacedField);
                            headList.set(i, webTabHeadRowInfo);
                        }

                    }
                } else {
                    // 表头有父子级
                    List<ReportHeadRowInfo> children = headList.get(i).getChildren();
                    // Same replacement as the flat case, applied to each child and written back
                    // into the children list by index.
                    for (int childIndex = 0; childIndex < children.size(); ++childIndex) {
                        if (replacedField.equals(children.get(childIndex).getCodeAlias())) {
                            if (obj instanceof QueryFieldBo) {
                                QueryFieldBo queryFieldBo = (QueryFieldBo)obj;
                                String suffix =
                                        getSuffix(replacedField, reportManageConfigInfo.getDrillingDrl());
                                String code = queryFieldBo.getFieldAlias();
                                String codeAlias = code + "ζ" + suffix;
                                String align =
                                        TransformUtil.isIndex(queryFieldBo.getValueType()) ? "right" : "left";
                                ReportHeadRowInfo webTabHeadRowInfo =
                                        ReportHeadUtils.getReportHeadRowInfo(code, codeAlias,
                                                queryFieldBo.getFieldName().getLocaleValue(), align, styleMap);
                                // 记录被替换的字段
                                webTabHeadRowInfo.setDrillingKey(replacedField);
                                children.set(childIndex, webTabHeadRowInfo);
                            }
                            if (obj instanceof CalculateFieldBo) {
                                CalculateFieldBo calculateFieldBo = (CalculateFieldBo)obj;
                                String suffix =
                                        getSuffix(replacedField, reportManageConfigInfo.getDrillingDrl());
                                String code = calculateFieldBo.getFieldNumber();
                                String codeAlias = code + "ζ" + suffix;
                                String align = TransformUtil.isIndex(calculateFieldBo.getValueType()) ? "right"
                                        : "left";
                                ReportHeadRowInfo webTabHeadRowInfo =
                                        ReportHeadUtils.getReportHeadRowInfo(code, codeAlias,
                                                calculateFieldBo.getFieldName().getLocaleValue(), align, styleMap);
                                // 记录被替换的字段
                                webTabHeadRowInfo.setDrillingKey(replacedField);
                                children.set(childIndex, webTabHeadRowInfo);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 将上卷下钻的字段替换成目标字段列表
     */
    public static void replaceDrillingField(ReportManageConfigInfo reportManageConfigInfo,
                                            List<ReportField> rowFieldList) {
        // Swaps elements of rowFieldList whose unique key equals the replaced field for a report
        // field built from the target. The list is changed in place.
        replaceField(reportManageConfigInfo, (obj, replacedField) -> {
            if (obj instanceof QueryFieldBo) {

                QueryFieldBo queryFieldBo = (QueryFieldBo)obj;
                // The converted field is built once per replaceMap entry, before scanning the
                // rows, and is the object put into the list on a match.
                EntityPropField entityPropField = TransformUtil.queryFieldBo2EntityPropField(queryFieldBo);

                for (int i = 0; i < rowFieldList.size(); ++i) {
                    if (replacedField.equals(rowFieldList.get(i).getUniqueKey())) {
                        String suffix =
                                getSuffix(replacedField, reportManageConfigInfo.getDrillingDrl());
                        // uniqueKey由报表字段编码和后缀拼成
                        entityPropField.setUniqueKey(
                                entityPropField.getUniqueKey() + "ζ" + suffix);
                        // The new unique key is the converted field's own unique key, then "ζ",
                        // then the suffix derived from the replaced field.
                        rowFieldList.set(i, entityPropField);
                    }

                }
            }
            if (obj instanceof CalculateFieldBo) {
                CalculateFieldBo calculateFieldBo = (CalculateFieldBo)obj;
                ReportField reportField =
                        TransformUtil.calculateFieldBo2ReportField(null, calculateFieldBo);

                for (int i = 0; i < rowFieldList.size(); ++i) {
                    if (replacedField.equals(rowFieldList.get(i).getUniqueKey())) {
                        String suffix =
                                getSuffix(replacedField, reportManageConfigInfo.getDrillingDrl());
                        // uniqueKey由报表字段编码和后缀拼成
                        reportField.setUniqueKey(
                                reportField.getUniqueKey() + "ζ" + suffix);
                        rowFieldList.set(i, reportField);
                    }
                }
            }
        });
    }

    /**
     * 用于替换上卷下钻汇总字段
     */
    @ExcludeFromJacocoGeneratedReport
    public static void replaceSubtotalFields(ReportManageConfigInfo reportManageConfigInfo,
                                             List<FieldInfo> fields) {

        // Rewrites matching FieldInfo objects in place instead of replacing them. The number alias
        // becomes the full replaceMap value plus "ζ" and the suffix, and the identifying
        // properties are copied from the target.
        DrillingInfo drillingInfo = reportManageConfigInfo.getReportConfig().getDrillingInfo();
        if (null == drillingInfo || null == drillingInfo.getReplaceMap()
                || drillingInfo.getReplaceMap().isEmpty()) {
            return;
        }

        Map<String, Object> queryFieldMap = getQueryFieldMap(reportManageConfigInfo);
        // replaceMap的值、键与数据源中的字段进行替换
        for (Map.Entry<String, String> entry : drillingInfo.getReplaceMap().entrySet()) {
            // 被替换的字段，仅取主字段编码进行查询与比较
            String fieldKey = FieldInfoUtil.getNumber(entry.getValue());
            if (fieldKey.equals(FieldInfoUtil.getNumber(entry.getKey()))) {
                continue;
            }
            Object obj = queryFieldMap.get(fieldKey);
            // The suffix is derived from the key, the field being replaced, not from the target
            // value.
            String suffix = getSuffix(entry.getKey(), reportManageConfigInfo.getDrillingDrl());
            if (obj instanceof QueryFieldBo) {

                QueryFieldBo queryFieldBo = (QueryFieldBo)obj;

                for (FieldInfo fieldInfo : fields) {
                    // Matching is on number alias. The alias is overwritten here, so a later
                    // replaceMap entry cannot match the same FieldInfo through its old key.
                    if (entry.getKey().equals(fieldInfo.getNumberAlias())) {
                        fieldInfo
                                .setNumberAlias(entry.getValue() + "ζ" + suffix);
                        fieldInfo.setBaseDataNum(queryFieldBo.getBaseDataNum());
                        fieldInfo.setEntityNumber(queryFieldBo.getEntityNumber());
                        fieldInfo.setNumber(queryFieldBo.getFieldNumber());
                        fieldInfo.setComplexType(queryFieldBo.getComplexType());
                    }
                }
            }
            if (obj instanceof CalculateFieldBo) {
                CalculateFieldBo calculateFieldBo = (CalculateFieldBo)obj;
                for (FieldInfo fieldInfo : fields) {
                    if (entry.getKey().equals(fieldInfo.getNumberAlias())) {
                        fieldInfo
                                .setNumberAlias(entry.getValue() + "ζ" + suffix);
                        // Calculated fields carry no base data, entity or complex type, so these
                        // are blanked to empty strings rather than kept from the replaced field.
                        fieldInfo.setBaseDataNum("");
                        fieldInfo.setEntityNumber("");
                        fieldInfo.setNumber(calculateFieldBo.getFieldNumber());
                        fieldInfo.setComplexType("");
                    }
                }
            }

        }

    }

    /**
     * 获取别名的后缀（同一个字段在不同上卷下钻路径中，所对应的i）
     *
     */
    public static String getSuffix(String replacedField, Map<String, String> drillingDrl) {
        // Without "δ" in the field the suffix is "0". Otherwise the main number is looked up in
        // each comma-separated drill path in the map's iteration order, and the first hit wins.
        if (replacedField.contains("δ")) {
            String number = FieldInfoUtil.getNumber(replacedField);
            for (String drillingPath : drillingDrl.values()) {
                String[] drillingFields = drillingPath.split(",");
                for (int i = 0; i < drillingFields.length; i++) {
                    if (number.equals(drillingFields[i])) {
                        // For example, for "pδ3" with main number "p" and a path "q,p", p sits at
                        // index 1, so the suffix is "3_1". The text after the first "δ" is
                        // followed by "_" and the index.
                        return replacedField.substring(replacedField.indexOf('δ') + 1) + "_" + i;
                    }
                }
            }
        }
        // Also returned when the field has "δ" but its main number appears in no drill path.
        return "0";
    }

    /**
     * 获取查询字段BO与计算字段BO的映射
     *
     */
    private static Map<String, Object> getQueryFieldMap(ReportManageConfigInfo reportManageConfigInfo) {
        // Query fields are keyed by field alias and calculated fields by field number. Within each
        // list, a repeated key makes Collectors.toMap throw IllegalStateException.
        Map<String, Object> queryFieldMap = new HashMap<>(16);
        List<QueryFieldBo> queryFields = reportManageConfigInfo.getAssignObj().getQueryFields();
        if (!CollectionUtils.isEmpty(queryFields)) {
            queryFieldMap.putAll(queryFields.stream().collect(
                    Collectors.toMap(QueryFieldCommonBo::getFieldAlias, queryFieldBo -> queryFieldBo)));
        }
        List<CalculateFieldBo> anObjCalFields =
                reportManageConfigInfo.getAssignObj().getAnObjCalFields();
        // 计算字段
        if (!CollectionUtils.isEmpty(anObjCalFields)) {
            // Added second, so a calculated field replaces a query field that has the same key.
            queryFieldMap.putAll(anObjCalFields.stream().collect(
                    Collectors.toMap(CalculateFieldBo::getFieldNumber, anObjCalField -> anObjCalField)));
        }
        return queryFieldMap;
    }

    /**
     * 获取上卷下钻的字段列表
     */
    public static List<String> getDrillingField(ReportManageConfigInfo reportManageConfigInfo) {
        List<String> drillingField = new ArrayList<>();

        // A null or empty path map gives an empty mutable list.
        Map<String, String> drillingDrl = reportManageConfigInfo.getDrillingDrl();
        if (null == drillingDrl || drillingDrl.isEmpty()) {
            return drillingField;
        }

        for (String value : drillingDrl.values()) {
            if (StringUtils.isNotEmpty(value)) {
                drillingField.addAll(Arrays.asList(value.split(",")));
                // Removes the element just appended, so each path contributes every field except
                // its last. For example, "a,b,c" adds a and b. A one-field path adds nothing.
                drillingField.remove(drillingField.size() - 1);
            }
        }

        return drillingField;
    }

    /**
     * 上卷下钻字段是否在固定字段集之内
     * 
     * @param reportManageConfigInfo 配置对象
     * @param fields 固定字段列表
     */
    public static boolean containDrillingField(ReportManageConfigInfo reportManageConfigInfo,
                                               List<String> fields) {
        // True as soon as any non-final drill-path field appears in fields. It is false when there
        // are no drill paths.
        return getDrillingField(reportManageConfigInfo).stream().anyMatch(fields::contains);
    }

}

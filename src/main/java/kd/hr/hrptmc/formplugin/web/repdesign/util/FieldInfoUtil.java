/*
 * Static helpers that walk report field trees: each row holds a group-name field plus, for merged
 * cells, nested child fields, while columns are a flat list. Nearly every method routes its
 * traversal through the recursive pair, which visits nodes depth-first and skips type "0" nodes
 * while still descending into their children. On top of that walk the helpers collect fields by
 * alias, index, dimension or calculated source, and carry row-field ids and style rules from an
 * old configuration to a new one. They also refresh names from stored records and analysis-object
 * details, split merged cells back into plain rows, and parse aliases and JSON from clicks.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.util.CollectionUtils;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.enums.ParamTypeEnum;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleRuleInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowOrColClickOptInfo;

/**
 * Holds no state; every method is static and works only on the lists and maps passed in, mutating
 * the given field objects in place where it sets ids, names, styles or alignment.
 */
public class FieldInfoUtil {
    /**
     * 递归获取满足条件的第一个对象
     *
     * @param fields：递归数组
     * @param predicate：满足条件
     */
    public static FieldInfo recursiveTest(List<FieldInfo> fields, Predicate<FieldInfo> predicate) {
        // A null or empty list ends the search at once, so callers may pass leaf fields whose
        // child list was never set.
        if (CollectionUtils.isEmpty(fields)) {
            return null;
        }
        // Pre-order depth-first: a node is tested before its children and siblings are tried left
        // to right, so the first hit in that order wins.
        for (FieldInfo children : fields) {
            // Type "0" nodes are never offered to the predicate, yet the search still continues
            // into their children below.
            if (!"0".equals(children.getType()) && predicate.test(children)) {
                return children;
            }
            // Reached when the node failed the test or was type "0"; a null result from the
            // subtree means keep looking at the next sibling.
            if (CollectionUtils.isNotEmpty(children.getFields())) {
                FieldInfo found = recursiveTest(children.getFields(), predicate);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * 递归获取所有字段
     *
     * @param fields：递归数组
     * @param consumer：每个字段自定义操作
     */
    public static void recursive(List<FieldInfo> fields, Consumer<FieldInfo> consumer) {
        // Same walk as recursiveTest but exhaustive: the consumer sees every non-type-"0"
        // descendant in pre-order and nothing stops the walk early.
        if (CollectionUtils.isEmpty(fields)) {
            return;
        }
        for (FieldInfo children : fields) {
            // Type "0" nodes are skipped as targets only, so children under them are still visited
            // by the consumer.
            if (!"0".equals(children.getType())) {
                consumer.accept(children);
            }
            if (CollectionUtils.isNotEmpty(children.getFields())) {
                recursive(children.getFields(), consumer);
            }
        }
    }

    /**
     * 获取行上所有的字段（含合并单元内的子字段），按numberAlias映射
     */
    public static Map<String, FieldInfo> getAllRowFieldMap(List<RowFieldInfo> rows) {
        // Sized from rows before the empty check, so callers are expected to pass a non-null list.
        Map<String, FieldInfo> allFieldMap = Maps.newHashMapWithExpectedSize(rows.size());
        if (CollectionUtils.isEmpty(rows)) {
            return allFieldMap;
        }
        for (RowFieldInfo rowFieldInfo : rows) {
            // The group name goes in whatever its type, unlike the children, which pass through
            // the type "0" filter inside recursive.
            allFieldMap.put(rowFieldInfo.getGroupName().getNumberAlias(), rowFieldInfo.getGroupName());
            // Only merged rows are walked for children; an unmerged row contributes its group name
            // alone.
            if (!rowFieldInfo._isMerge()) {
                continue;
            }
            recursive(rowFieldInfo._getChildFields(), children -> {
                // A later field with an alias already in the map replaces the earlier one, so
                // duplicate aliases keep the last field met in row order.
                FieldInfo info = allFieldMap.put(children.getNumberAlias(), children);
            });
        }
        return allFieldMap;
    }

    /**
     * 获取行上所有字段（含合并单元内的子字段）的numberAlias
     */
    public static List<String> getAllRowField(List<RowFieldInfo> rows) {
        // Unlike the map variant, duplicates are kept, and order follows rows, each group name
        // followed by its merged children in pre-order.
        List<String> allFieldList = Lists.newArrayListWithCapacity(rows.size());
        if (CollectionUtils.isEmpty(rows)) {
            return allFieldList;
        }
        for (RowFieldInfo rowFieldInfo : rows) {
            allFieldList.add(rowFieldInfo.getGroupName().getNumberAlias());
            if (!rowFieldInfo._isMerge()) {
                continue;
            }
            recursive(rowFieldInfo._getChildFields(), children -> {
                allFieldList.add(children.getNumberAlias());
            });
        }
        return allFieldList;
    }

    /**
     * <获取行所有字段，用于显示在“高级设置排序”的字段下拉框中>
     *
     * @param rows：行字段
     * @return 所有字段列表
     */
    public static List<FieldInfo> getAdvanceSortRowFieldList(List<RowFieldInfo> rows) {
        List<FieldInfo> allFieldList = Lists.newArrayListWithCapacity(rows.size());
        if (CollectionUtils.isEmpty(rows)) {
            return allFieldList;
        }
        for (RowFieldInfo rowFieldInfo : rows) {
            // Type "0" group names are left out of the sort choices here, although their children
            // may still qualify below.
            if (!"0".equals(rowFieldInfo.getGroupName().getType())) {
                allFieldList.add(rowFieldInfo.getGroupName());
            }
            // Other merge types add nothing beyond the group name.
            if (rowFieldInfo.getMergeType().equals("1")) {
                // 原始合并单元
                recursive(rowFieldInfo._getChildFields(), children -> {
                    // Calculated fields (source "1"), split date sub-fields and group fields are
                    // excluded; the type "0" check repeats a filter recursive already applies.
                    if (!"1".equals(children.getFieldSrc()) && !children.getSplitDateSub() &&
                            !children.getGroupField() && !"0".equals(children.getType())) {
                        allFieldList.add(children);
                    }
                });
            } else if (rowFieldInfo.getMergeType().equals("2")) {
                // Same filter as merge type "1" except that type "2" children are dropped instead
                // of type "0".
                recursive(rowFieldInfo._getChildFields(), children -> {
                    if (!"1".equals(children.getFieldSrc()) && !children.getSplitDateSub() &&
                            !children.getGroupField() && !"2".equals(children.getType())) {
                        allFieldList.add(children);
                    }
                });
            }

        }
        return allFieldList;
    }

    /**
     * 获取行上所有的指标字段的numberAlias
     */
    public static List<String> getAllRowIndexFieldList(List<RowFieldInfo> rows) {
        List<String> allIndexField = new ArrayList<>(rows.size());
        if (CollectionUtils.isEmpty(rows)) {
            return allIndexField;
        }
        for (RowFieldInfo rowFieldInfo : rows) {
            // An index group name is added and its children are then skipped by the continue, so a
            // merged row whose head is an index never has its children scanned.
            if (TransformUtil.isIndex(rowFieldInfo.getGroupName().getValueType())) {
                allIndexField.add(rowFieldInfo.getGroupName().getNumberAlias());
                continue;
            }
            if (!rowFieldInfo._isMerge()) {
                continue;
            }
            recursive(rowFieldInfo._getChildFields(), children -> {
                if (TransformUtil.isIndex(children.getValueType())) {
                    allIndexField.add(children.getNumberAlias());
                }
            });
        }
        return allIndexField;
    }

    /**
     * 获取行上所有的指标字段：
     * 返回字段number-所在行分组字段number的对应关系
     */
    public static Map<String, String> getAllRowIndexFieldMap(List<RowFieldInfo> rows) {
        // Keyed by number, not numberAlias, so two index fields sharing a number collapse to one
        // entry with the last group seen.
        Map<String, String> allIndexField = Maps.newHashMapWithExpectedSize(rows.size());
        if (CollectionUtils.isEmpty(rows)) {
            return allIndexField;
        }
        for (RowFieldInfo rowFieldInfo : rows) {
            if (TransformUtil.isIndex(rowFieldInfo.getGroupName().getValueType())) {
                // A group that is itself an index maps to its own number; its children are not
                // scanned.
                allIndexField.put(rowFieldInfo.getGroupName().getNumber(), rowFieldInfo.getGroupName().getNumber());
                continue;
            }
            if (!rowFieldInfo._isMerge()) {
                continue;
            }
            recursive(rowFieldInfo._getChildFields(), fieldInfo -> {
                if (TransformUtil.isIndex(fieldInfo.getValueType())) {
                    // Each index child points at the number of the row's group name, e.g. child
                    // "salary" under group "dept" gives salary → dept.
                    allIndexField.put(fieldInfo.getNumber(), rowFieldInfo.getGroupName().getNumber());
                }
            });
        }
        return allIndexField;
    }

    /**
     * 获取列上所有的字段，按numberAlias映射
     */
    public static Map<String, FieldInfo> getAllColFieldMap(List<FieldInfo> cols) {
        // An empty result is a fresh mutable HashMap rather than null, matching the row variant's
        // empty map.
        if (CollectionUtils.isEmpty(cols)) {
            return new HashMap<>(2);
        }
        // Collectors.toMap throws IllegalStateException if two columns share a numberAlias, since
        // no merge function is given.
        return cols.stream().collect(Collectors.toMap(FieldInfo::getNumberAlias, fieldInfo -> fieldInfo));
    }

    /**
     * 行上所有计算类字段
     */
    public static List<FieldInfo> getAllRowCalcFields(List<RowFieldInfo> rows) {
        // Returns null rather than an empty list on null or empty input, so callers must check
        // before iterating.
        if (CollectionUtils.isEmpty(rows)) {
            return null;
        }
        List<FieldInfo> fieldInfoList = Lists.newArrayListWithCapacity(rows.size());
        for (RowFieldInfo rowFieldInfo : rows) {
            FieldInfo fieldInfo = rowFieldInfo.getGroupName();
            // A field counts as calculated when its source is "1"; the group name must also not be
            // type "0", which the child walk already filters out.
            if (!"0".equals(fieldInfo.getType()) && "1".equals(fieldInfo.getFieldSrc())) {
                fieldInfoList.add(fieldInfo);
            }
            if (!rowFieldInfo._isMerge()) {
                continue;
            }
            recursive(rowFieldInfo._getChildFields(), children -> {
                if ("1".equals(children.getFieldSrc())) {
                    fieldInfoList.add(children);
                }
            });

        }
        return fieldInfoList;
    }

    /**
     * 列上所有计算类字段
     */
    public static List<FieldInfo> getAllColCalcFields(List<FieldInfo> cols) {
        if (CollectionUtils.isEmpty(cols)) {
            // Null on null or empty input, like the row variant; otherwise the result is a new
            // list of the columns whose source is "1".
            return null;
        }
        return cols.stream().filter(
                fieldInfo -> {
                    return "1".equals(fieldInfo.getFieldSrc());
                }).collect(Collectors.toList());
    }

    /**
     * 根据字段numberAlias获取行FieldInfo
     */
    public static List<FieldInfo> getFieldInfos(List<String> numberAlias, List<RowFieldInfo> rows) {
        // Output order follows the rows and each row's pre-order walk, not the order of the
        // requested aliases, and a field matching twice is added twice.
        List<FieldInfo> fields = new ArrayList<>(numberAlias.size());
        for (RowFieldInfo rowFieldInfo : rows) {
            if (numberAlias.contains(rowFieldInfo.getGroupName().getNumberAlias())) {
                fields.add(rowFieldInfo.getGroupName());
            }
            if (!rowFieldInfo._isMerge()) {
                continue;
            }
            recursive(rowFieldInfo._getChildFields(), children -> {
                if (numberAlias.contains(children.getNumberAlias())) {
                    fields.add(children);
                }
            });
        }
        return fields;
    }

    /**
     * 根据字段alias获取字段
     */
    public static FieldInfo findField(String field, List<RowFieldInfo> rows) {
        // Returns the first field whose alias equals the argument, checking each row's group name
        // before that row's merged children; null if nothing matches.
        FieldInfo fieldInfo;
        for (RowFieldInfo row : rows) {
            if (field.equals(row.getGroupName().getNumberAlias())) {
                return row.getGroupName();
            }
            if (row._isMerge()) {
                // Non-merged rows are never searched below the group name.
                fieldInfo = recursiveTest(row._getChildFields(), children -> field.equals(children.getNumberAlias()));
                if (null != fieldInfo) {
                    return fieldInfo;
                }
            }
        }
        return null;
    }

    /**
     * 按最新配置刷新行字段的显示名称与字段名称
     *
     * @param workRptId   报表id
     * @param rows        行字段
     * @param anObjDetail 分析对象详情
     */
    public static void handleRowFieldName(long workRptId, List<RowFieldInfo> rows, AnObjDetailInfo anObjDetail) {
        // The stored row records supply the latest display names, keyed by record id, which
        // matches the rowFieldId kept on each field.
        DynamicObject[] rowFieldDys = ReportManageService.getRowFields(workRptId);
        // Collectors.toMap has no merge function here, so duplicate record ids would throw
        // IllegalStateException.
        Map<String, LocaleString> displayNameMap = Arrays.stream(rowFieldDys).collect(Collectors.toMap(dy -> dy.getString("id"),
                dy -> LocaleStringUtils.getLocaleString(dy.getLocaleString("displayname"))));
        // 维度
        Map<String, LocaleString> dfNameMap = anObjDetail.getDimensionList().stream().collect(Collectors.toMap(AnObjFieldInfo::getFieldId,AnObjFieldInfo::getFieldName,(x1, x2) -> x1));
        // 指标
        Map<String, LocaleString> idxNameMap = anObjDetail.getIndexList().stream().collect(Collectors.toMap(AnObjFieldInfo::getFieldAlias, AnObjFieldInfo::getFieldName));
        // Every group name is refreshed; children only when the row is merged.
        for (RowFieldInfo rowFieldInfo : rows) {
            updateDisplayName(displayNameMap, dfNameMap, idxNameMap, rowFieldInfo.getGroupName());
            if (rowFieldInfo._isMerge()) {
                recursive(rowFieldInfo._getChildFields(), fieldInfo -> updateDisplayName(displayNameMap, dfNameMap, idxNameMap, fieldInfo));
            }
            // 原始合并单元解除合并时，将原始字段放回fields
            if ("1".equals(rowFieldInfo.getMergeType()) && null == rowFieldInfo._getChildFields() && rowFieldInfo._getOriFields() != null) {
                // A new list is built from the saved originals, then the saved copy is cleared so
                // the restore happens only once.
                rowFieldInfo.setFields(new ArrayList<>(rowFieldInfo._getOriFields()));
                rowFieldInfo._setOriFields(null);
            }
        }
    }

    /**
     * Display name comes from the stored records by rowFieldId; the field name comes from the
     * dimension map by fieldId for type "1" or the index map by number for type "2", and other
     * types keep their name.
     */
    private static void updateDisplayName(Map<String, LocaleString> displayNameMap, Map<String, LocaleString> dfNameMap, Map<String, LocaleString> idxNameMap, FieldInfo fieldInfo) {
        if (displayNameMap.containsKey(fieldInfo.getRowFieldId())) {
            fieldInfo.setDisplayName(displayNameMap.get(fieldInfo.getRowFieldId()));
        }
        if ("1".equals(fieldInfo.getType()) && dfNameMap.containsKey(fieldInfo.getFieldId())) {
            fieldInfo.setName(dfNameMap.get(fieldInfo.getFieldId()));
        } else if ("2".equals(fieldInfo.getType()) && idxNameMap.containsKey(fieldInfo.getNumber())) {
            fieldInfo.setName(idxNameMap.get(fieldInfo.getNumber()));
        }
        // Style rules that filter on base data or admin org hold a JSON list of ids in v; dv is
        // rebuilt from those ids so the shown values follow current data.
        if (CollectionUtils.isNotEmpty(fieldInfo.getStyleMaps())) {
            List<ReportStyleMapInfo> styleMapInfos = fieldInfo.getStyleMaps();
            for (ReportStyleMapInfo reportStyleMapInfo : styleMapInfos) {
                ReportStyleRuleInfo rule = reportStyleMapInfo.getR();
                if ((ParamTypeEnum.BASEDATA.getType().equals(rule.getPt()) || ParamTypeEnum.ADMINORG.getType().equals(rule.getPt())) && StringUtils.isNotEmpty(rule.getV())) {
                    List<String> ids = SerializationUtils.fromJsonStringToList(rule.getV(), String.class);
                    // The field's base data number takes priority; the entity number is used only
                    // when the former is empty.
                    String entityNumber = StringUtils.isNotEmpty(fieldInfo.getBaseDataNum()) ? fieldInfo.getBaseDataNum() : fieldInfo.getEntityNumber();
                    rule.setDv(DisplayNameUtil.getNewestDisplayValue(ids, entityNumber));
                }
            }
        }
    }

    /**
     * 按最新配置刷新列字段的显示名称与字段名称
     *
     * @param rptManageId 报表管理id
     * @param columns     列字段
     * @param anObjDetail 分析对象详情
     */
    public static void handleColFieldName(long rptManageId, List<FieldInfo> columns, AnObjDetailInfo anObjDetail) {
        // Columns get only the display name and the dimension-based name; unlike rows there is no
        // type check, no index lookup and no style refresh.
        DynamicObject[] colFieldDys = ReportManageService.getColFields(rptManageId);
        Map<String, LocaleString> displayNameMap = Arrays.stream(colFieldDys).collect(Collectors.toMap(dy -> dy.getString("id"),
                dy -> LocaleStringUtils.getLocaleString(dy.getLocaleString("displayname"))));
        // 维度
        Map<String, LocaleString> dfNameMap = anObjDetail.getDimensionList().stream().collect(Collectors.toMap(AnObjFieldInfo::getFieldId,AnObjFieldInfo::getFieldName,(x1, x2) -> x1));

        for (FieldInfo fieldInfo : columns) {
            if (displayNameMap.containsKey(fieldInfo.getRowFieldId())) {
                fieldInfo.setDisplayName(displayNameMap.get(fieldInfo.getRowFieldId()));
            }
            if (dfNameMap.containsKey(fieldInfo.getFieldId())) {
                fieldInfo.setName(dfNameMap.get(fieldInfo.getFieldId()));
            }
        }
    }

    /**
     * <按numberAlias将旧行字段的id同步到新行字段>
     *
     * @param newRows 新行字段
     * @param oldRows 旧行字段
     */
    public static void updateRowFieldId(List<RowFieldInfo> newRows, List<RowFieldInfo> oldRows) {
        // Builds the alias→id map from the old rows first, then writes ids into the new rows.
        updateRowFieldId(newRows, getNumber2IdMap(oldRows));
    }

    /**
     * @param rowFieldInfos        行字段
     * @param numberAlisa2RowIdMap numberAlias与行字段id的映射
     */
    private static void updateRowFieldId(List<RowFieldInfo> rowFieldInfos, Map<String, String> numberAlisa2RowIdMap) {
        for (RowFieldInfo rowFieldInfo : rowFieldInfos) {
            // The id is overwritten unconditionally, so a new field whose alias is absent from the
            // old rows ends up with a null id.
            rowFieldInfo.getGroupName().setRowFieldId(numberAlisa2RowIdMap.get(rowFieldInfo.getGroupName().getNumberAlias()));
            if (rowFieldInfo._isMerge()) {
                recursive(rowFieldInfo._getChildFields(), fieldInfo -> fieldInfo.setRowFieldId(numberAlisa2RowIdMap.get(fieldInfo.getNumberAlias())));
            }
        }
    }

    /**
     * <获取字段numberAlias与id映射>
     */
    private static Map<String, String> getNumber2IdMap(List<RowFieldInfo> rowFieldInfos) {
        // A later field with the same alias overwrites an earlier one, so the last id in row order
        // wins.
        Map<String, String> numberAlisa2RowIdMap = new HashMap<>(16);
        for (RowFieldInfo rowFieldInfo : rowFieldInfos) {
            numberAlisa2RowIdMap.put(rowFieldInfo.getGroupName().getNumberAlias(), rowFieldInfo.getGroupName().getRowFieldId());
            if (rowFieldInfo._isMerge()) {
                recursive(rowFieldInfo._getChildFields(), fieldInfo -> numberAlisa2RowIdMap.put(fieldInfo.getNumberAlias(), fieldInfo.getRowFieldId()));
            }
        }
        return numberAlisa2RowIdMap;
    }

    /**
     * 根据字段numberAlias设置行上字段的样式规则
     *
     * @param rows          行字段
     * @param fieldStyleMap numberAlias与样式规则的映射
     */
    public static void setStyleMap(List<RowFieldInfo> rows, Map<String, List<ReportStyleMapInfo>> fieldStyleMap) {
        // Fields whose alias is not in the map keep whatever style rules they already had.
        for (RowFieldInfo rowFieldInfo : rows) {
            String numberAlias = rowFieldInfo.getGroupName().getNumberAlias();
            if (fieldStyleMap.containsKey(numberAlias)) {
                rowFieldInfo.getGroupName().setStyleMaps(fieldStyleMap.get(numberAlias));
            }
            // Children of non-merged rows are not touched.
            if (!rowFieldInfo._isMerge()) {
                continue;
            }
            recursive(rowFieldInfo._getChildFields(), fieldInfo -> {
                String fieldNumberAlias = fieldInfo.getNumberAlias();
                if (fieldStyleMap.containsKey(fieldNumberAlias)) {
                    fieldInfo.setStyleMaps(fieldStyleMap.get(fieldNumberAlias));
                }
            });
        }
    }

    /**
     * Prefixes keep row and column ids apart, so a row and a column with the same alias, e.g.
     * "age", map to "row_age" and "col_age".
     */
    private static Map<String, String> getIdMap(ReportHeadRowAndColCfgInfo oldHeadInfo) {
        Map<String, String> idMap = new HashMap<>(16);
        for (RowFieldInfo rowFieldInfo : oldHeadInfo.getRows()) {
            idMap.put("row_" + rowFieldInfo.getGroupName().getNumberAlias(), rowFieldInfo.getGroupName().getRowFieldId());
            // Children are collected for every row, merged or not; recursive simply returns when
            // there are none.
            recursive(rowFieldInfo._getChildFields(), fieldInfo -> idMap.put("row_" + fieldInfo.getNumberAlias(), fieldInfo.getRowFieldId()));
        }
        for (FieldInfo fieldInfo : oldHeadInfo.getColumns()) {
            idMap.put("col_" + fieldInfo.getNumberAlias(), fieldInfo.getRowFieldId());
        }
        return idMap;
    }

    /**
     * Only fills ids that are empty on the new configuration; ids already present are never
     * overwritten.
     */
    private static void setId(ReportHeadRowAndColCfgInfo newHeadInfo, Map<String, String> idMap) {
        for (RowFieldInfo rowFieldInfo : newHeadInfo.getRows()) {
            if (StringUtils.isEmpty(rowFieldInfo.getGroupName().getRowFieldId()) && idMap.containsKey("row_" + rowFieldInfo.getGroupName().getNumberAlias())) {
                rowFieldInfo.getGroupName().setRowFieldId(idMap.get("row_" + rowFieldInfo.getGroupName().getNumberAlias()));
            }
            recursive(rowFieldInfo._getChildFields(), fieldInfo -> {
                if (StringUtils.isEmpty(fieldInfo.getRowFieldId()) && idMap.containsKey("row_" + fieldInfo.getNumberAlias())) {
                    fieldInfo.setRowFieldId(idMap.get("row_" + fieldInfo.getNumberAlias()));
                }
            });
        }
        // Columns look up only "col_" keys, so row ids can never leak onto columns.
        for (FieldInfo fieldInfo : newHeadInfo.getColumns()) {
            if (StringUtils.isEmpty(fieldInfo.getRowFieldId()) && idMap.containsKey("col_" + fieldInfo.getNumberAlias())) {
                fieldInfo.setRowFieldId(idMap.get("col_" + fieldInfo.getNumberAlias()));
            }
        }
    }

    /**
     * Copies ids from the old head configuration into matching fields of the new one by row or
     * column alias, keeping any id the new side already has.
     */
    public static void updateFieldId(ReportHeadRowAndColCfgInfo newHeadInfo, ReportHeadRowAndColCfgInfo oldHeadInfo) {
        setId(newHeadInfo, getIdMap(oldHeadInfo));
    }

    /**
     * 拆分合并单元至原始字段，含一二级表头字段
     *
     * @param rowFieldInfo：RowFieldInfo
     * @return：RowFieldInfo
     */
    public static List<RowFieldInfo> splitField(RowFieldInfo rowFieldInfo) {
        // Any merge type other than "0", "1" or "2" yields an empty list.
        List<RowFieldInfo> splitField = Lists.newArrayListWithCapacity(10);
        if ("0".equals(rowFieldInfo.getMergeType())) {
            // 非合并单元
            splitField.add(rowFieldInfo);
            return splitField;
        } else if ("1".equals(rowFieldInfo.getMergeType())) {
            // 原始合并单元
            recursive(rowFieldInfo._getChildFields(), children -> {
                children.setMergeRef(false);
                splitField.add(new RowFieldInfo(children));
            });
        } else if ("2".equals(rowFieldInfo.getMergeType())) {
            // Merge type "2" splits into all group names first, then the direct fields; fields are
            // not walked recursively here.
            for (FieldInfo fieldInfo : rowFieldInfo._getAllGns()) {
                fieldInfo.setMergeRef(false);
                splitField.add(new RowFieldInfo(fieldInfo));
            }
            for (FieldInfo fieldInfo : rowFieldInfo.getFields()) {
                fieldInfo.setMergeRef(false);
                splitField.add(new RowFieldInfo(fieldInfo));
            }
        }
        return splitField;
    }

    /**
     * Stops at the first index-valued field, checking the group name before the merged children of
     * that same row.
     */
    public static boolean hasIndexField(List<RowFieldInfo> rows) {
        if (CollectionUtils.isEmpty(rows)) {
            return false;
        }
        for (RowFieldInfo rowFieldInfo : rows) {
            if (TransformUtil.isIndex(rowFieldInfo.getGroupName().getValueType())) {
                return true;
            }
            if (rowFieldInfo._isMerge() && null != recursiveTest(rowFieldInfo._getChildFields(), fieldInfo -> TransformUtil.isIndex(fieldInfo.getValueType()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A dimension here is any field of type "1", found at group level or among merged children.
     */
    public static boolean hasDimField(List<RowFieldInfo> rows) {
        if (CollectionUtils.isEmpty(rows)) {
            return false;
        }
        for (RowFieldInfo rowFieldInfo : rows) {
            if ("1".equals(rowFieldInfo.getGroupName().getType())) {
                return true;
            }
            if (rowFieldInfo._isMerge() && null != recursiveTest(rowFieldInfo._getChildFields(), fieldInfo -> "1".equals(fieldInfo.getType()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops everything up to and including the first "β"; e.g. "tβsalary" becomes "salary", and a
     * name without "β" is returned unchanged.
     */
    public static String getNumberAlias(String fieldName) {
        if (fieldName.contains("β")) {
            fieldName = fieldName.substring(fieldName.indexOf("β") + 1);
        }
        return fieldName;
    }

    /**
     * Applies getNumberAlias first, then cuts at the first "δ"; e.g. "tβsalaryδ2" → "salaryδ2" →
     * "salary".
     */
    public static String getNumber(String fieldName) {
        fieldName = getNumberAlias(fieldName);
        if (fieldName.contains("δ")) {
            fieldName = fieldName.substring(0, fieldName.indexOf("δ"));
        }
        return fieldName;
    }

    /**
     * Row clicks search only group names, not merged children; any area other than "row" searches
     * the columns. Returns null when no alias matches.
     */
    public static FieldInfo getFieldInfo(RowOrColClickOptInfo operateInfo, ReportHeadRowAndColCfgInfo rowAndColumnCfgInfo) {
        String fieldAlias = operateInfo.getFieldAlias();
        if ("row".equals(operateInfo.getOperateArea())) {
            for (RowFieldInfo rowFieldInfo : rowAndColumnCfgInfo.getRows()) {
                if (fieldAlias.equals(rowFieldInfo.getGroupName().getNumberAlias())) {
                    return rowFieldInfo.getGroupName();
                }
            }
        } else {
            for (FieldInfo fieldInfo : rowAndColumnCfgInfo.getColumns()) {
                if (fieldAlias.equals(fieldInfo.getNumberAlias())) {
                    return fieldInfo;
                }
            }
        }
        return null;
    }

    /**
     * 解析行或列的字段
     *
     * @param operateArea  行或列
     * @param fieldInfoStr 字段信息json
     * @return FieldInfo
     */
    public static FieldInfo getFieldInfo(String operateArea, String fieldInfoStr) {
        // A row payload is a whole RowFieldInfo, so only its group name is returned; any other
        // area is read straight as a FieldInfo.
        if ("row".equals(operateArea)) {
            RowFieldInfo rowFieldInfo = (RowFieldInfo) SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class);
            return rowFieldInfo.getGroupName();
        } else {
            return (FieldInfo) SerializationUtils.fromJsonString(fieldInfoStr, FieldInfo.class);
        }
    }

    /**
     * Merged rows get a centered group name, and in every row any descendant that has its own
     * child fields is centered too.
     */
    public static void handleRowFieldAlign(List<RowFieldInfo> rows) {
        rows.forEach(
                row -> {
                    if (row._isMerge()) {
                        row.getGroupName().setAlign("center");
                    }
                    // Runs for all rows, merged or not; fields without children keep their
                    // alignment.
                    recursive(row._getChildFields(), fieldInfo -> {
                        if (!kd.bos.orm.util.CollectionUtils.isEmpty(fieldInfo.getFields())) {
                            fieldInfo.setAlign("center");
                        }
                    });
                }
        );
    }
}

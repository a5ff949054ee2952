/*
 * Keeps each row and column field's sort settings in step with the advanced-sort list stored on
 * the report configuration. advanceSort reads the JSON list from a row or column click, applies
 * each entry to the matching field through setSort and stores the parsed list on the config.
 * updateAdvanceSort (two parameters) runs after the layout changes. It adds entries for sorted
 * fields that the list lacks and drops entries whose field has left the layout. The four-parameter
 * overload rewrites the sort code of existing entries for one field. Fields and entries are
 * matched by comparing the field's number alias with the entry's field.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.info.AdvanceSortInfo;
import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowOrColClickOptInfo;

public class AdvanceSortUtil {
    /**
     * Applies one advanced-sort entry to a field. For the field value, the entry's data JSON is
     * parsed into a FieldSortInfo. For the custom value, it is parsed into a CustomSortInfo. In
     * each of these branches the other sort object is left as it was.
     */
    private static void setSort(FieldInfo fieldInfo, AdvanceSortInfo advanceSortInfo){
        if (SortEnum.FIELD.getValue().equals(advanceSortInfo.getSort())) {
            fieldInfo.setFieldSortInfo(
                    SerializationUtils.fromJsonString(advanceSortInfo.getData(), FieldSortInfo.class));
        } else if (SortEnum.CUSTOM.getValue().equals(advanceSortInfo.getSort())) {
            fieldInfo.setCustomSort(
                    SerializationUtils.fromJsonString(advanceSortInfo.getData(), CustomSortInfo.class));
        } else {
            // 排序清除逻辑
            fieldInfo.setFieldSortInfo(null);
            fieldInfo.setCustomSort(null);
        }
        // Set after the branch and for every value, so the field's sort code always equals the
        // entry's sort code, including unrecognised codes that took the clearing branch.
        fieldInfo.setSort(advanceSortInfo.getSort());
    }

    /**
     * Mutates the FieldInfo objects held by rowAndColCfgInfo in place. It also overwrites one of
     * the two advanced-sort lists on reportConfigInfo, the row list for area "row" and the column
     * list for any other area.
     */
    public static void advanceSort(RowOrColClickOptInfo operateInfo, ReportConfigInfo reportConfigInfo, ReportHeadRowAndColCfgInfo rowAndColCfgInfo){
        //行区
        if ("row".equals(operateInfo.getOperateArea())) {
            String data = operateInfo.getData();
            List<AdvanceSortInfo> advanceSortInfos = null;
            // The row fields eligible for advanced sorting come from FieldInfoUtil, not from
            // rowAndColCfgInfo.getRows() directly.
            List<FieldInfo> rowFieldList = FieldInfoUtil.getAdvanceSortRowFieldList(rowAndColCfgInfo.getRows());
            if (StringUtils.isNotEmpty(data)) {
                advanceSortInfos =
                        SerializationUtils.fromJsonStringToList(data, AdvanceSortInfo.class);
                // Collectors.toMap throws IllegalStateException if two entries name the same
                // field, so the JSON must list each field at most once.
                Map<String, AdvanceSortInfo> advanceSortMap = advanceSortInfos.stream()
                        .collect(Collectors.toMap(AdvanceSortInfo::getField, info -> info));
                // For report type "1", the submitted list is treated as complete. For example,
                // with rows a, b, c and entries for a and c only, b is set to the none sort. For
                // other types, b keeps whatever sort it had.
                if ("1".equals(reportConfigInfo.getType())) {
                    // 未设置高级排序的字段置为不排序
                    for (FieldInfo fieldInfo : rowFieldList) {
                        if (advanceSortMap.containsKey(fieldInfo.getNumberAlias())) {
                            setSort(fieldInfo, advanceSortMap.get(fieldInfo.getNumberAlias()));
                        } else {
                            fieldInfo.setSort(SortEnum.NONE.getValue());
                        }
                    }
                } else {
                    for (FieldInfo fieldInfo : rowFieldList) {
                        if (advanceSortMap.containsKey(fieldInfo.getNumberAlias())) {
                            setSort(fieldInfo, advanceSortMap.get(fieldInfo.getNumberAlias()));
                        }
                    }
                }
            } else {
                // An empty or null payload clears the sort of every eligible row field, and the
                // stored row list becomes null.
                for (FieldInfo fieldInfo : rowFieldList) {
                    fieldInfo.setSort(SortEnum.NONE.getValue());
                }
            }
            // Stores the parsed list itself rather than the map, so entry order from the JSON is
            // preserved for later use.
            reportConfigInfo.setAdvanceSortRowList(advanceSortInfos);
        } else {
            // Like the row branch, empty data clears all column sorts and the stored column list
            // becomes null. Otherwise unlisted columns keep their current sort.
            String data = operateInfo.getData();
            List<AdvanceSortInfo> advanceSortInfos = null;
            if (StringUtils.isNotEmpty(data)) {
                advanceSortInfos =
                        SerializationUtils.fromJsonStringToList(data, AdvanceSortInfo.class);
                Map<String, AdvanceSortInfo> advanceSortMap = advanceSortInfos.stream()
                        .collect(Collectors.toMap(AdvanceSortInfo::getField, info -> info));
                for (FieldInfo col : rowAndColCfgInfo.getColumns()) {
                    if (advanceSortMap.containsKey(col.getNumberAlias())) {
                        setSort(col, advanceSortMap.get(col.getNumberAlias()));
                    }
                }
            } else {
                for (FieldInfo col : rowAndColCfgInfo.getColumns()) {
                    col.setSort(SortEnum.NONE.getValue());
                }
            }
            reportConfigInfo.setAdvanceSortColList(advanceSortInfos);
        }
    }

    // 更新高级设置排序的字段，将字段变更的部分更新至高级排序中
    public static void updateAdvanceSort(ReportConfigInfo reportConfigInfo, ReportHeadRowAndColCfgInfo rowAndColCfgInfo){
        // Edits the stored lists in place and only when they are already non-empty. A null or
        // empty list stays as it is even if fields in the layout carry sorts.
        List<AdvanceSortInfo> advanceSortRowList = reportConfigInfo.getAdvanceSortRowList();
        if(!CollectionUtils.isEmpty(advanceSortRowList)){
            List<String> sortFields =
                    advanceSortRowList.stream().map(AdvanceSortInfo::getField).collect(Collectors.toList());
            List<FieldInfo> rows = FieldInfoUtil.getAdvanceSortRowFieldList(rowAndColCfgInfo.getRows());
            for (FieldInfo row : rows) {
                // A row field is appended only if it has no entry yet and its sort is non-empty
                // and not the none value. The new entry carries only field and sort, with no data.
                if(!sortFields.contains(row.getNumberAlias()) && StringUtils.isNotEmpty(row.getSort()) &&  !SortEnum.NONE.getValue().equals(row.getSort())){
                    advanceSortRowList.add(new AdvanceSortInfo(row.getNumberAlias(), row.getSort()));
                }
            }
            List<String> rowFields =
                    rows.stream().map(FieldInfo::getNumberAlias).collect(Collectors.toList());
            // Runs after the additions, so entries for fields removed from the row layout are
            // pruned while newly appended ones always survive.
            advanceSortRowList.removeIf(advanceSortInfo -> !rowFields.contains(advanceSortInfo.getField()));
        }

        List<AdvanceSortInfo> advanceSortColList = reportConfigInfo.getAdvanceSortColList();
        if(!CollectionUtils.isEmpty(advanceSortColList)){
            List<String> sortFields =
                    advanceSortColList.stream().map(AdvanceSortInfo::getField).collect(Collectors.toList());
            for (FieldInfo col : rowAndColCfgInfo.getColumns()) {
                // Unlike the row check above, any non-empty column sort qualifies here, including
                // the none value.
                if(!sortFields.contains(col.getNumberAlias()) && StringUtils.isNotEmpty(col.getSort())){
                    advanceSortColList.add(new AdvanceSortInfo(col.getNumberAlias(), col.getSort()));
                }
            }
            List<String> colFields =
                    rowAndColCfgInfo.getColumns().stream().map(FieldInfo::getNumberAlias).collect(Collectors.toList());
            // Column pruning compares against all columns of rowAndColCfgInfo, with no eligibility
            // filter like the one used for rows.
            advanceSortColList.removeIf(advanceSortInfo -> !colFields.contains(advanceSortInfo.getField()));
        }

    }

    /**
     * Sets the given sort code on every entry whose field equals the field's number alias. Any
     * area other than "row" selects the column list.
     */
    public static boolean updateAdvanceSort(ReportConfigInfo reportConfigInfo, FieldInfo fieldInfo, String operateArea, String sort){
        List<AdvanceSortInfo> advanceSortList =
                "row".equals(operateArea) ? reportConfigInfo.getAdvanceSortRowList() : reportConfigInfo.getAdvanceSortColList();
        if (!CollectionUtils.isEmpty(advanceSortList)) {
            for (AdvanceSortInfo advanceSortInfo : advanceSortList) {
                if (fieldInfo.getNumberAlias().equals(advanceSortInfo.getField())) {
                    advanceSortInfo.setSort(sort);
                }
            }
            // The result reports only whether the chosen list had entries. It is true even when no
            // entry matched the field.
            return true;
        }
        return false;
    }


}

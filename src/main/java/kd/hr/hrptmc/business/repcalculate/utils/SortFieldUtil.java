package kd.hr.hrptmc.business.repcalculate.utils;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * Turns report fields that are sorted into the complex object's sort settings.
 */
public class SortFieldUtil {
    /**
     * One sort setting a field, by its alias: descending when its sort is "desc"; a custom sort's values in
     * their order.
     */
    public static List<SortFieldInfo> genSortFieldInfos(List<ReportField> fields, Long reportId) {
        // No field is skipped: each field in the list gets one setting, in the list's order, even
        // a field with no sort order.
        List<SortFieldInfo> sortFieldInfos = new ArrayList<>(fields.size());
        for (ReportField field : fields) {
            SortFieldInfo sortFieldInfo = new SortFieldInfo();
            sortFieldInfo.setAlias(field.getFieldAlias());
            // Only exactly "desc" sorts descending; null, "asc" or "DESC" all sort ascending.
            sortFieldInfo.setDesc("desc".equals(field.getSortord()));
            if (field.getCustomSort() != null) {
                // The custom values go into a new list, so adding to or removing from the
                // setting's list leaves the field's list as it was.
                sortFieldInfo.setSortValues(new ArrayList<>(field.getCustomSort().getValue()));
            }
            sortFieldInfos.add(sortFieldInfo);
        }
        return sortFieldInfos;
    }

    /**
     * Has the complex object's query return its rows in the sorted row fields' order.
     */
    public static void initSortField(HRComplexObjContext context, List<ReportField> fields, Long reportId) {
        // This replaces any row sort settings the context already had.
        context.setRowSortFieldInfoList(genSortFieldInfos(fields, reportId));
    }
}

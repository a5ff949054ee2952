package kd.hr.hrptmc.business.preindex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;

/**
 * Reads preset indexes: indexes computed outside a report's analysis object (by a business
 * service, get way "10", or by another analysis object) that a report adds to its indexes.
 */
public class PresetIndexServiceHelper {
    /**
     * How the preset index gets its values, or null when there is no such index.
     */
    public String getGetWayById(Long presetIndexId) {
        DynamicObject[] indexDys = new HRBaseServiceHelper("hrptmc_preindex").query("getway",
                new QFilter[]{new QFilter("id", "=", presetIndexId)});
        // Ids are unique, so at most one row matches.
        return indexDys.length == 0 ? null : indexDys[0].getString("getway");
    }

    /**
     * The preset indexes a report has chosen, as number index fields (source "2").
     */
    public List<IndexFieldInfo> getPreIndexByReportId(long reportId) {
        DynamicObject[] chosenDys = new HRBaseServiceHelper("hrptmc_rptpresetindex").query("presetindex",
                new QFilter[]{new QFilter("report", "=", reportId)});
        // The result holds one field per chosen row, in query order.
        List<IndexFieldInfo> indexes = new ArrayList<>(chosenDys.length);
        for (DynamicObject chosenDy : chosenDys) {
            DynamicObject indexDy = chosenDy.getDynamicObject("presetindex");
            IndexFieldInfo index = new IndexFieldInfo();
            // Alias and number are both the index's number, so the report refers to the field by
            // number.
            index.setFieldId(String.valueOf(indexDy.getPkValue()));
            index.setFieldName(LocaleString.fromMap((Map<String, ?>) indexDy.get("name")));
            index.setFieldAlias(indexDy.getString("number"));
            index.setFieldNumber(indexDy.getString("number"));
            // Every preset index is read as a decimal, whatever the index holds.
            index.setValueType("bigdecimal");
            index.setFieldSrc("2");
            indexes.add(index);
        }
        return indexes;
    }

    /**
     * The numbers of the required parameters of each preset index (its service parameters, get
     * way "10", else its columns), by the index's id; an index with none maps to an empty list.
     */
    public Map<Long, List<String>> getPresetIndexMustInputParams(List<Long> preIndexIds) {
        Map<Long, List<String>> paramsMap = new HashMap<>(16);
        // Seeding every id first means each requested id maps to a list, never null, even when it
        // is not found. Duplicate ids collapse into one key.
        preIndexIds.forEach(id -> paramsMap.put(id, new ArrayList<>(4)));
        DynamicObject[] preIndexDys = new HRBaseServiceHelper("hrptmc_preindex").query(
                "id,getway,entryentity_param.selparam.number,entryentity_param.isrequired,"
                        + "entryentity_col.colnumber,entryentity_col.isrequired1",
                new QFilter[]{new QFilter("id", "in", preIndexIds)});
        for (DynamicObject preIndexDy : preIndexDys) {
            // Get way "10" takes its parameters from the service entries. Any other way uses the
            // column entries, whose required flag is named "isrequired1".
            boolean isFromService = "10".equals(preIndexDy.getString("getway"));
            // This is never null, because the query only returns ids that were seeded above.
            List<String> params = paramsMap.get(preIndexDy.getLong("id"));
            for (DynamicObject entry : preIndexDy.getDynamicObjectCollection(isFromService ? "entryentity_param" : "entryentity_col")) {
                if (entry.getBoolean(isFromService ? "isrequired" : "isrequired1")) {
                    // Numbers are added in entry order.
                    params.add(entry.getString(isFromService ? "selparam.number" : "colnumber"));
                }
            }
        }
        return paramsMap;
    }
}

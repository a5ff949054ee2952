package kd.hr.hrptmc.business.anobj;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Checks an analysis object's query fields against the entities they come from and, when asked,
 * removes those whose entity or field no longer exists.
 */
public class AnObjDataMonitorService {

    /**
     * This set is never cleared, so it collects the broken aliases of every check made with this
     * instance.
     */
    private final Set<String> notExistFieldAliasSet = new HashSet<>(16);

    /**
     * Checks the query fields of an analysis object; a field is broken when the entity its path
     * starts at, or a field along the path, does not exist. Fields of virtual entities and of
     * imported files have no entity to check.
     *
     * @param anObjId  the analysis object's id
     * @param repair   whether to delete the broken query fields
     * @param errorMsg takes a line naming the broken fields
     * @return true when no field is broken
     */
    public boolean checkAnObj(long anObjId, boolean repair, StringBuilder errorMsg) {
        AnalyseObjectService anObjService = AnalyseObjectService.getInstance();
        // Objects built on an imported file or a virtual entity return here, before the set or the
        // message is touched.
        if (anObjService.isFileSourceAnObj(anObjId) || anObjService.isVirtualEntityAnObj(anObjId)) {
            return true;
        }
        HRBaseServiceHelper fieldHelper = new HRBaseServiceHelper("hrptmc_anobjqueryfield");
        DynamicObject[] fieldDys = fieldHelper.query("id,fieldalias,fieldpath,fieldname,isvirtual",
                new QFilter[]{new QFilter("anobj", "=", anObjId)});
        List<Object> brokenIds = new ArrayList<>(fieldDys.length);
        List<String> brokenNames = new ArrayList<>(fieldDys.length);
        MainEntityTypeUtil entityTypeUtil = new MainEntityTypeUtil();
        for (DynamicObject fieldDy : fieldDys) {
            String fieldPath = fieldDy.getString("fieldpath");
            // Virtual fields have no entity to look up. A path with no "." names no entity field.
            // Both kinds are left unchecked.
            if (fieldDy.getBoolean("isvirtual") || fieldPath == null || !fieldPath.contains(".")) {
                continue;
            }
            if (!fieldExists(fieldPath, entityTypeUtil)) {
                notExistFieldAliasSet.add(fieldDy.getString("fieldalias"));
                brokenIds.add(fieldDy.getPkValue());
                // Each broken field appears in the message as name(alias).
                brokenNames.add(fieldDy.getString("fieldname") + "(" + fieldDy.getString("fieldalias") + ")");
            }
        }
        if (brokenIds.isEmpty()) {
            return true;
        }
        // The message gets one line listing every broken field, comma-separated and ended by CRLF,
        // so several checks can share one builder.
        errorMsg.append(String.format(ResManager.loadKDString("分析对象中字段%s的实体或字段不存在。",
                "AnObjDataMonitorService_0", "hrmp-hrptmc-business"), String.join(",", brokenNames))).append("\r\n");
        if (repair) {
            // Only the broken fields are deleted, by id. The result stays false because the object
            // was broken when it was checked.
            fieldHelper.deleteByFilter(new QFilter[]{new QFilter("id", "in", brokenIds)});
        }
        return false;
    }

    /**
     * The aliases of the broken query fields the last check found.
     */
    public Set<String> getNotExistFieldAliasSet() {
        return notExistFieldAliasSet;
    }

    private boolean fieldExists(String fieldPath, MainEntityTypeUtil entityTypeUtil) {
        // The entity number is the path up to its first ".", e.g. "e1" for "e1.gender".
        String entityNumber = fieldPath.substring(0, fieldPath.indexOf('.'));
        try {
            // A null property means the entity exists but no field is found at the path.
            return AnalyseObjectUtil.parseFieldAliasGetProperty(entityNumber, fieldPath, entityTypeUtil) != null;
        } catch (IllegalArgumentException e) {
            // the entity itself is not defined
            return false;
        }
    }
}

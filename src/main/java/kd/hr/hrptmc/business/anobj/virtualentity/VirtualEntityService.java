package kd.hr.hrptmc.business.anobj.virtualentity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Virtual entities as analysis objects use them.
 */
public class VirtualEntityService {

    private static final VirtualEntityService INSTANCE = new VirtualEntityService();

    private VirtualEntityService() {
    }

    public static VirtualEntityService getInstance() {
        return INSTANCE;
    }

    /**
     * Whether analysis objects query each of the given field rows of a virtual entity: a query
     * field refers to one by the path "entity number.field number".
     *
     * @param number   the virtual entity's number
     * @param fieldIds ids of rows of its field entry
     * @return each id found on the stored entity, true where an analysis object queries the field
     */
    public Map<Long, Boolean> virtualEntityFieldsIsRefByAnaObj(String number, List<Long> fieldIds) {
        Map<Long, Boolean> result = new HashMap<>(fieldIds.size());
        DynamicObject[] entities = new HRBaseServiceHelper("hrptmc_virtualentity").query("id,virtualfields",
                new QFilter[]{new QFilter("number", "=", number)});
        if (entities.length == 0) {
            return result;
        }
        Set<String> queriedPaths = new HRBaseServiceHelper("hrptmc_anobjqueryfield")
                .queryOriginalCollection("fieldpath", new QFilter[]{new QFilter("entitynumber", "=", number)})
                .stream().map(row -> row.getString("fieldpath")).collect(Collectors.toSet());
        for (DynamicObject field : entities[0].getDynamicObjectCollection("virtualfields")) {
            long id = field.getLong("id");
            if (fieldIds.contains(id)) {
                result.put(id, queriedPaths.contains(number + "." + field.getString("fieldnumber")));
            }
        }
        return result;
    }
}

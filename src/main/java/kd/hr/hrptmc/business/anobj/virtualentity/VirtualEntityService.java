/*
 * Reads virtual entities and their field rows from the store and shapes them for the designer.
 * getVirtualEntitiesDataSource lists every virtual entity under a single app.
 * queryAndAssembleVirtualEntity loads one entity and its ordered fields, and maps each stored
 * field type to a value type through valueType. buildVirtualEntityFields builds a one-level tree
 * on that result, taking selection from the caller's query fields and disabling from the report
 * references. virtualEntityFieldsIsRefByAnaObj matches field rows against the field paths that
 * analysis objects have stored, and the class holds no state beyond its constants.
 */
package kd.hr.hrptmc.business.anobj.virtualentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.labelandreport.DataSourceAppBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.FieldTreeNode;
import kd.hr.hbp.common.model.virtulentity.VirtualEntityInfo;
import kd.hr.hbp.common.model.virtulentity.VirtualFieldInfo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

/**
 * The virtual entities an analysis object can query (hrptmc_virtualentity with its fields in
 * hrptmc_virtentfields), as data source and field tree of the designer.
 */
public class VirtualEntityService {

    /**
     * One shared instance serves every caller, because the only fields are static constants.
     */
    private static final VirtualEntityService INSTANCE = new VirtualEntityService();

    private static final String ENTITY_VIRTUAL = "hrptmc_virtualentity";

    private static final String ENTITY_VIRTUAL_FIELDS = "hrptmc_virtentfields";

    private VirtualEntityService() {
    }

    public static VirtualEntityService getInstance() {
        return INSTANCE;
    }

    /**
     * The virtual entities as one data-source app.
     */
    public List<DataSourceAppBo> getVirtualEntitiesDataSource() {
        DataSourceAppBo app = new DataSourceAppBo();
        app.setId("virtual");
        app.setNumber("virtual");
        app.setName(new LocaleString("虚拟对象"));
        List<Map<String, Object>> entities = new ArrayList<>();
        // An empty filter array queries every record, so all virtual entities are listed; when
        // there are none, the app is still returned with an empty entity list.
        for (DynamicObject entityDy : new HRBaseServiceHelper(ENTITY_VIRTUAL).query("number,name", new QFilter[0])) {
            Map<String, Object> entity = new LinkedHashMap<>();
            entity.put("number", entityDy.getString("number"));
            entity.put("name", entityDy.getString("name"));
            // Marks each entry as virtual; this app holds no other kind.
            entity.put("virtualEntity", Boolean.TRUE);
            entities.add(entity);
        }
        app.setEntities(entities);
        List<DataSourceAppBo> apps = new ArrayList<>();
        apps.add(app);
        return apps;
    }

    /**
     * The field tree of a virtual entity: one field per field of it, aliased by its number, the
     * query fields selected under their saved names and the fields a report refers to disabled.
     */
    public FieldTreeNode buildVirtualEntityFields(JoinEntityBo joinEntity, List<QueryFieldBo> queryFields,
            Set<String> refByReportFieldAlias) {
        // The service path built here is thrown away, since only the entity info is needed; an
        // unknown entity number throws and no tree is built.
        VirtualEntityInfo entityInfo = queryAndAssembleVirtualEntity(joinEntity.getEntityNumber(), new StringBuilder());
        FieldTreeNode root = new FieldTreeNode();
        root.setId(joinEntity.getEntityAlias());
        root.setName(entityInfo.getName());
        root.setFieldAlias(joinEntity.getEntityAlias());
        root.setEntityNumber(joinEntity.getEntityNumber());
        root.setField(Boolean.FALSE);
        List<FieldTreeNode> children = new ArrayList<>();
        for (VirtualFieldInfo fieldInfo : entityInfo.getFieldInfoList()) {
            FieldTreeNode field = new FieldTreeNode();
            field.setId(fieldInfo.getNumber());
            field.setName(fieldInfo.getName());
            field.setFieldAlias(fieldInfo.getNumber());
            // The path is "entity number.field number", for example "ve1.age"; this is the same
            // form that virtualEntityFieldsIsRefByAnaObj looks for among stored query-field paths.
            field.setFieldPath(joinEntity.getEntityNumber() + "." + fieldInfo.getNumber());
            field.setEntityNumber(joinEntity.getEntityNumber());
            field.setEntityName(entityInfo.getName());
            field.setValueType(fieldInfo.getType());
            field.setComplexType(FieldComplexType.NORMAL.getValue());
            field.setField(Boolean.TRUE);
            field.setSelected(Boolean.FALSE);
            // A field is disabled only when a report refers to its number, whether or not it is
            // selected.
            field.setDisabled(refByReportFieldAlias.contains(fieldInfo.getNumber()));
            // The first query field whose alias equals the field number wins, and its saved name
            // replaces the entity's name; query fields that match no field of the entity are
            // ignored.
            queryFields.stream().filter(queryField -> fieldInfo.getNumber().equals(queryField.getFieldAlias()))
                    .findFirst().ifPresent(queryField -> {
                        field.setSelected(Boolean.TRUE);
                        field.setName(queryField.getFieldName());
                    });
            children.add(field);
        }
        root.setChildren(children);
        return root;
    }

    /**
     * A virtual entity with its fields; the service that queries it is appended to servicePath.
     */
    public VirtualEntityInfo queryAndAssembleVirtualEntity(String entityNumber, StringBuilder servicePath) {
        DynamicObject[] entityDys = new HRBaseServiceHelper(ENTITY_VIRTUAL).query("id,number,name,sourcetype",
                new QFilter[]{new QFilter("number", "=", entityNumber)});
        // An unknown number is an error here, whereas virtualEntityFieldsIsRefByAnaObj answers it
        // with an empty map; if several records share the number, only the first one is used.
        if (entityDys.length == 0) {
            throw new IllegalArgumentException("no virtual entity " + entityNumber);
        }
        DynamicObject entityDy = entityDys[0];
        VirtualEntityInfo entityInfo = new VirtualEntityInfo();
        entityInfo.setNumber(entityNumber);
        // The name column is read as a multilingual map, so the cast relies on that stored form.
        entityInfo.setName(LocaleString.fromMap((Map<String, ?>) entityDy.get("name")));
        List<VirtualFieldInfo> fields = new ArrayList<>();
        // Field rows are selected by the entity's primary key and sorted by "index", so the tree's
        // children keep the stored order.
        for (DynamicObject fieldDy : new HRBaseServiceHelper(ENTITY_VIRTUAL_FIELDS).query(
                "fieldnumber,fieldname,fieldtype", new QFilter[]{new QFilter("virtualentity", "=",
                        entityDy.getPkValue())}, "index")) {
            VirtualFieldInfo field = new VirtualFieldInfo();
            field.setNumber(fieldDy.getString("fieldnumber"));
            field.setName(LocaleString.fromMap((Map<String, ?>) fieldDy.get("fieldname")));
            field.setType(valueType(fieldDy.getString("fieldtype")));
            fields.add(field);
        }
        entityInfo.setFieldInfoList(fields);
        // The source type is appended, so anything the caller already put in the builder stays in
        // front of it.
        servicePath.append(entityDy.getString("sourcetype"));
        return entityInfo;
    }

    /**
     * DECIMAL gives "bigdecimal" and DATETIME gives "datetime"; every other value, null included,
     * gives "string".
     */
    private static String valueType(String fieldType) {
        if ("DECIMAL".equals(fieldType)) {
            return "bigdecimal";
        }
        return "DATETIME".equals(fieldType) ? "datetime" : "string";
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
        // The map only gets keys for ids that are found on the stored entity; ids that are not
        // found are left out rather than set to false.
        Map<Long, Boolean> result = new HashMap<>(fieldIds.size());
        DynamicObject[] entities = new HRBaseServiceHelper("hrptmc_virtualentity").query("id,virtualfields",
                new QFilter[]{new QFilter("number", "=", number)});
        if (entities.length == 0) {
            return result;
        }
        // Collects every stored query-field path on this entity into a set, so each field row is
        // checked with a single lookup.
        Set<String> queriedPaths = new HRBaseServiceHelper("hrptmc_anobjqueryfield")
                .queryOriginalCollection("fieldpath", new QFilter[]{new QFilter("entitynumber", "=", number)})
                .stream().map(row -> row.getString("fieldpath")).collect(Collectors.toSet());
        for (DynamicObject field : entities[0].getDynamicObjectCollection("virtualfields")) {
            long id = field.getLong("id");
            // Field rows that are not among the requested ids are skipped.
            if (fieldIds.contains(id)) {
                // For example, number "ve1" and field number "age" are looked up as "ve1.age".
                result.put(id, queriedPaths.contains(number + "." + field.getString("fieldnumber")));
            }
        }
        return result;
    }
}

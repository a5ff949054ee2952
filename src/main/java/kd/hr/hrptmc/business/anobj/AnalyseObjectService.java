package kd.hr.hrptmc.business.anobj;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionBo;
import kd.hr.hrptmc.business.repcalculate.algox.CalculateAlgoX;
import kd.hr.hrptmc.business.calfield.CalculateFieldService;
import kd.hr.hrptmc.business.repcalculate.model.RepQueryConfigBo;
import kd.hr.hrptmc.common.model.anobj.AnObjPivotBo;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.PivotIndexFieldBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.util.ReportComplexObjTransferUtil;

/**
 * Reads analysis objects and their fields.
 */
public class AnalyseObjectService {

    private static final String ENTITY_ANOBJ = "hrptmc_analyseobject";

    private static final String ENTITY_JOIN_ENTITY = "hrptmc_anobjjoinentity";

    private static final String ENTITY_RELATION = "hrptmc_anobjentityrel";

    private static final AnalyseObjectService INSTANCE = new AnalyseObjectService();

    private static final String OBJECT_TYPE_FILE_SOURCE = "filesource";

    private AnalyseObjectService() {
    }

    public static AnalyseObjectService getInstance() {
        return INSTANCE;
    }

    /**
     * The analysis objects (id, number, name) whose name starts with the prefix and ends with the
     * suffix.
     */
    public DynamicObjectCollection getAnObjDysStartWithName(String prefix, String suffix) {
        // Prefix and suffix go into the LIKE pattern as given, so prefix "A" and suffix "B" match
        // both "AB" and "AxB".
        return new HRBaseServiceHelper("hrptmc_analyseobject").queryOriginalCollection("id,number,name",
                new QFilter[]{new QFilter("name", "like", prefix + "%" + suffix)});
    }

    /**
     * The query fields of an analysis object, in the order they were saved; a base data's id field
     * beside another field of that base data is marked as its id.
     */
    public List<QueryFieldBo> queryAndAssembleQueryFields(Long anObjId) {
        DynamicObject[] fieldDys = new HRBaseServiceHelper("hrptmc_anobjqueryfield").query(
                "fieldname,fieldnumber,fieldalias,fieldpath,entitynumber,valuetype,complextype,basedatanum,basedataidtype,controltype,isvirtual",
                new QFilter[]{new QFilter("anobj", "=", anObjId)});
        List<QueryFieldBo> queryFields = new ArrayList<>(fieldDys.length);
        for (DynamicObject fieldDy : fieldDys) {
            QueryFieldBo queryField = new QueryFieldBo();
            queryField.setId(String.valueOf(fieldDy.getPkValue()));
            queryField.setAnObjId(anObjId);
            // The name is stored as a map of locales to text.
            queryField.setFieldName(LocaleString.fromMap((Map<String, ?>) fieldDy.get("fieldname")));
            queryField.setFieldNumber(fieldDy.getString("fieldnumber"));
            queryField.setFieldAlias(fieldDy.getString("fieldalias"));
            queryField.setFieldPath(fieldDy.getString("fieldpath"));
            queryField.setEntityNumber(fieldDy.getString("entitynumber"));
            queryField.setValueType(fieldDy.getString("valuetype"));
            queryField.setComplexType(fieldDy.getString("complextype"));
            queryField.setBaseDataNum(fieldDy.getString("basedatanum"));
            queryField.setBaseDataIdType(fieldDy.getString("basedataidtype"));
            queryField.setControlType(fieldDy.getString("controltype"));
            queryField.setVirtualEntityField(fieldDy.getBoolean("isvirtual"));
            queryFields.add(queryField);
        }
        // the object designer adds the id field beside a base-data field
        Set<String> ids = queryFields.stream().map(QueryFieldBo::getFieldAlias).filter(alias -> isNotIdField(alias) && alias.contains("."))
                .map(CalculateAlgoX::idAliasOf).collect(Collectors.toSet());
        // A field is marked as an id only when its complex type is base data and its alias is the
        // id alias of a dotted, non-id alias of the same object. Every other field gets false.
        queryFields.forEach(field -> field.setBaseDataId(AnalyseObjectUtil.isBaseDataType(field.getComplexType()) && ids.contains(field.getFieldAlias())));
        return queryFields;
    }

    /**
     * The analysis object, loaded whole.
     */
    public DynamicObject loadAnObjDy(long anObjId) {
        // Unlike the other reads here, this loads every property of the record.
        return new HRBaseServiceHelper(ENTITY_ANOBJ).loadSingle(anObjId);
    }

    /**
     * The entities an analysis object joins, in the order they were saved.
     */
    public List<JoinEntityBo> queryAndAssembleJoinEntities(Long anObjId) {
        DynamicObject[] entityDys = new HRBaseServiceHelper(ENTITY_JOIN_ENTITY).query(
                "id,entitynumber,entityname,entityalias,type,longnumber,parentlongnumber,isvirtual",
                new QFilter[]{new QFilter("anobj", "=", anObjId)});
        List<JoinEntityBo> joinEntities = new ArrayList<>(entityDys.length);
        for (DynamicObject entityDy : entityDys) {
            JoinEntityBo joinEntity = new JoinEntityBo();
            joinEntity.setId((Long) entityDy.getPkValue());
            joinEntity.setAnObjId(anObjId);
            joinEntity.setEntityNumber(entityDy.getString("entitynumber"));
            joinEntity.setEntityName(LocaleString.fromMap((Map<String, ?>) entityDy.get("entityname")));
            joinEntity.setEntityAlias(entityDy.getString("entityalias"));
            joinEntity.setType(entityDy.getString("type"));
            joinEntity.setLongNumber(entityDy.getString("longnumber"));
            joinEntity.setParentLongNumber(entityDy.getString("parentlongnumber"));
            joinEntity.setVirtualEntity(entityDy.getBoolean("isvirtual"));
            joinEntities.add(joinEntity);
        }
        return joinEntities;
    }

    /**
     * How the sub entities of an analysis object join the entities on their left.
     */
    public List<EntityRelationBo> queryAndAssembleEntityRelations(Long anObjId) {
        DynamicObject[] relationDys = new HRBaseServiceHelper(ENTITY_RELATION).query(
                "id,entitynumber,entityalias,joinentitynumber,joinentityalias,jointype,conditions",
                new QFilter[]{new QFilter("anobj", "=", anObjId)});
        List<EntityRelationBo> relations = new ArrayList<>(relationDys.length);
        for (DynamicObject relationDy : relationDys) {
            EntityRelationBo relation = new EntityRelationBo();
            relation.setId((Long) relationDy.getPkValue());
            relation.setAnObjId(anObjId);
            relation.setEntityNumber(relationDy.getString("entitynumber"));
            relation.setEntityAlias(relationDy.getString("entityalias"));
            relation.setJoinEntityNumber(relationDy.getString("joinentitynumber"));
            relation.setJoinEntityAlias(relationDy.getString("joinentityalias"));
            relation.setJoinType(relationDy.getString("jointype"));
            String conditions = relationDy.getString("conditions");
            // Missing conditions give an empty list rather than null.
            relation.setConditions(conditions == null ? new ArrayList<>()
                    : JSON.parseArray(conditions, JoinConditionBo.class));
            relations.add(relation);
        }
        return relations;
    }

    /**
     * The pivot of an analysis object: one item per dimension value and index field.
     */
    public List<AnObjPivotBo> getAnObjPivotConfigMsg(Long anObjId) {
        List<AnObjPivotBo> pivots = new ArrayList<>();
        DynamicObject[] pivotDys = new HRBaseServiceHelper("hrptmc_anobjpivot").query("id,pivotdim,pivotindexalias,dimvalues",
                new QFilter[]{new QFilter("anobj", "=", anObjId)});
        for (DynamicObject pivotDy : pivotDys) {
            // Each saved record holds one index field with its dimension values. A record with no
            // values gives no items.
            for (DynamicObject dimValue : pivotDy.getDynamicObjectCollection("dimvalues")) {
                AnObjPivotBo pivot = new AnObjPivotBo();
                pivot.setAnObjId(anObjId);
                pivot.setPivotDim(pivotDy.getString("pivotdim"));
                pivot.setPivotDimVal(dimValue.getString("dimvalue"));
                pivot.setPivotDimName(dimValue.getString("dimname"));
                pivot.setPivotIndex(pivotDy.getString("pivotindexalias"));
                pivots.add(pivot);
            }
        }
        return pivots;
    }

    /**
     * Saves the pivot of an analysis object in place of the one saved before: one record per index
     * field, each with the dimension and its values (id and name) in the order given.
     */
    public void saveAnObjPivot(Long anObjId, List<AnObjPivotBo> pivots) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_anobjpivot");
        helper.deleteByFilter(new QFilter[]{new QFilter("anobj", "=", anObjId)});
        // Items are grouped by index alias in the order each alias first appears. The first item
        // of an alias sets the record's dimension, and later items only add values.
        Map<String, DynamicObject> pivotByIndex = new LinkedHashMap<>();
        for (AnObjPivotBo pivot : pivots) {
            DynamicObject pivotDy = pivotByIndex.computeIfAbsent(pivot.getPivotIndex(), index -> {
                DynamicObject newDy = helper.generateEmptyDynamicObject();
                newDy.set("anobj", anObjId);
                newDy.set("pivotdim", pivot.getPivotDim());
                newDy.set("pivotindexalias", index);
                return newDy;
            });
            DynamicObject dimValue = pivotDy.getDynamicObjectCollection("dimvalues").addNew();
            dimValue.set("dimvalue", pivot.getPivotDimVal());
            dimValue.set("dimname", pivot.getPivotDimName());
        }
        // The records are saved only after every value has been added to its entry.
        pivotByIndex.values().forEach(helper::saveOne);
    }

    /**
     * Whether a report is made on the analysis object.
     */
    public boolean isAnObjRefByReport(Long anObjId) {
        // A null id answers false without a query.
        return anObjId != null && new HRBaseServiceHelper("hrptmc_reportmanage").isExists(
                new QFilter("anobjid", "=", anObjId));
    }

    /**
     * The aliases of the fields of the analysis object that the row and column fields of its
     * reports use (a report field's number is the analysis object field's alias).
     */
    public Set<String> getRefByReportFieldAliasCollection(Long anObjId) {
        Set<String> aliases = new HashSet<>();
        // A null or zero id has no reports, so no query is made.
        if (anObjId == null || anObjId == 0L) {
            return aliases;
        }
        List<Object> reportIds = Arrays.stream(new HRBaseServiceHelper("hrptmc_reportmanage").query("id",
                new QFilter[]{new QFilter("anobjid", "=", anObjId)})).map(DynamicObject::getPkValue)
                .collect(Collectors.toList());
        // With no reports, the row and column field queries are skipped rather than run with an
        // empty "in".
        if (reportIds.isEmpty()) {
            return aliases;
        }
        for (String entity : new String[]{"hrptmc_rowfield", "hrptmc_colfield"}) {
            new HRBaseServiceHelper(entity).queryOriginalCollection("number",
                    new QFilter[]{new QFilter("rptmanage", "in", reportIds)})
                    .forEach(row -> aliases.add(row.getString("number")));
        }
        return aliases;
    }

    /**
     * Whether an analysis object of that type queries a virtual entity.
     */
    public boolean isVirtualEntityAnObj(String objectType) {
        // Only the type string is compared, and an object made from an imported file counts as
        // virtual.
        return "virtual".equals(objectType) || "filesource".equals(objectType);
    }

    /**
     * Whether fields of that value type are indexes (numbers a pivot can sum).
     */
    public boolean isIndexField(String valueType) {
        // Only these three value types count. Any other type, or null, is not an index.
        return "integer".equals(valueType) || "long".equals(valueType) || "bigdecimal".equals(valueType);
    }

    /**
     * Saves what the designer configured for an analysis object in place of what was saved for it:
     * its joined entities, their relations and its query fields.
     */
    public void saveAnObjConfig(Long anObjId, List<JoinEntityBo> joinEntities, List<EntityRelationBo> relations,
            List<QueryFieldBo> queryFields) {
        QFilter[] byAnObj = {new QFilter("anobj", "=", anObjId)};
        HRBaseServiceHelper entityHelper = new HRBaseServiceHelper(ENTITY_JOIN_ENTITY);
        // Joined entities and relations are deleted and written anew, so their ids change on every
        // save.
        entityHelper.deleteByFilter(byAnObj);
        for (JoinEntityBo joinEntity : joinEntities) {
            DynamicObject entityDy = entityHelper.generateEmptyDynamicObject();
            entityDy.set("anobj", anObjId);
            entityDy.set("entitynumber", joinEntity.getEntityNumber());
            entityDy.set("entityname", joinEntity.getEntityName());
            entityDy.set("entityalias", joinEntity.getEntityAlias());
            entityDy.set("type", joinEntity.getType());
            entityDy.set("longnumber", joinEntity.getLongNumber());
            entityDy.set("parentlongnumber", joinEntity.getParentLongNumber());
            // A null flag is saved as false.
            entityDy.set("isvirtual", Boolean.TRUE.equals(joinEntity.getVirtualEntity()));
            entityHelper.saveOne(entityDy);
        }
        HRBaseServiceHelper relationHelper = new HRBaseServiceHelper(ENTITY_RELATION);
        relationHelper.deleteByFilter(byAnObj);
        for (EntityRelationBo relation : relations) {
            DynamicObject relationDy = relationHelper.generateEmptyDynamicObject();
            relationDy.set("anobj", anObjId);
            relationDy.set("entitynumber", relation.getEntityNumber());
            relationDy.set("entityalias", relation.getEntityAlias());
            relationDy.set("joinentitynumber", relation.getJoinEntityNumber());
            relationDy.set("joinentityalias", relation.getJoinEntityAlias());
            relationDy.set("jointype", relation.getJoinType());
            // Conditions are kept as JSON text, which queryAndAssembleEntityRelations parses back
            // into a list.
            relationDy.set("conditions", JSON.toJSONString(relation.getConditions()));
            relationHelper.saveOne(relationDy);
        }
        // a query field keeps its record (other records refer to it) while its alias stays
        HRBaseServiceHelper fieldHelper = new HRBaseServiceHelper("hrptmc_anobjqueryfield");
        // Saved fields are keyed by alias. When two records share an alias, the first one is kept.
        Map<String, DynamicObject> savedFields = Arrays.stream(fieldHelper.loadDynamicObjectArray(byAnObj))
                .collect(Collectors.toMap(fieldDy -> fieldDy.getString("fieldalias"), Function.identity(), (a, b) -> a));
        for (QueryFieldBo queryField : queryFields) {
            // Taking the record out of the map means that, after the loop, only fields no longer
            // configured remain in it.
            DynamicObject fieldDy = savedFields.remove(queryField.getFieldAlias());
            if (fieldDy == null) {
                // A new alias gets a new record.
                fieldDy = fieldHelper.generateEmptyDynamicObject();
            }
            fieldDy.set("anobj", anObjId);
            fieldDy.set("fieldname", queryField.getFieldName());
            fieldDy.set("fieldnumber", queryField.getFieldNumber());
            fieldDy.set("fieldalias", queryField.getFieldAlias());
            fieldDy.set("fieldpath", queryField.getFieldPath());
            fieldDy.set("entitynumber", queryField.getEntityNumber());
            fieldDy.set("valuetype", queryField.getValueType());
            fieldDy.set("complextype", queryField.getComplexType());
            fieldDy.set("basedatanum", queryField.getBaseDataNum());
            fieldDy.set("basedataidtype", queryField.getBaseDataIdType());
            fieldDy.set("controltype", queryField.getControlType());
            fieldDy.set("isvirtual", queryField.isVirtualEntityField());
            fieldHelper.saveOne(fieldDy);
        }
        // Fields the designer dropped are deleted one by one by id.
        savedFields.values().forEach(fieldDy -> fieldHelper.deleteByFilter(
                new QFilter[]{new QFilter("id", "=", fieldDy.getPkValue())}));
    }

    /**
     * The index fields the analysis object's pivots make: for each pivot, one field per dimension
     * value, named by the value (and, when withIndexName is set, the index field's name after it)
     * and typed as the index field, which is a query or calculated field, knowing its dimension,
     * value and index field.
     */
    public List<PivotIndexFieldBo> getAnalysePivotIndexes(Long anObjId, List<QueryFieldBo> queryFields,
            List<CalculateFieldBo> calculateFields, boolean withIndexName) {
        // Query fields are keyed by alias and calculated fields by number. On a clash the query
        // field wins, since it comes first.
        Map<String, String[]> indexFields = Stream.concat(
                queryFields.stream().map(field -> new String[]{field.getFieldAlias(), field.getFieldName().getLocaleValue(),
                        field.getValueType()}),
                calculateFields.stream().map(field -> new String[]{field.getFieldNumber(),
                        field.getFieldName().getLocaleValue(), field.getValueType()}))
                .collect(Collectors.toMap(field -> field[0], Function.identity(), (first, second) -> first));
        List<PivotIndexFieldBo> pivotIndexes = new ArrayList<>();
        DynamicObject[] pivotDys = new HRBaseServiceHelper("hrptmc_anobjpivot").query(
                "pivotdim,pivotindexalias,dimvalues", new QFilter[]{new QFilter("anobj", "=", anObjId)});
        Arrays.stream(pivotDys).forEach(pivotDy -> {
            String[] indexField = indexFields.get(pivotDy.getString("pivotindexalias"));
            // A pivot whose index field is not among the given query or calculated fields makes no
            // fields.
            if (indexField == null) {
                return;
            }
            for (DynamicObject dimValue : pivotDy.getDynamicObjectCollection("dimvalues")) {
                PivotIndexFieldBo pivotIndex = new PivotIndexFieldBo();
                String name = dimValue.getString("dimname");
                // E.g. dimension name "East" and index name "Amount" give "East-Amount", or just
                // "East" without the index name.
                pivotIndex.setFieldName(new LocaleString(withIndexName ? name + "-" + indexField[1] : name));
                // The alias joins the index alias and the dimension value, e.g. "amount_D01".
                pivotIndex.setFieldAlias(indexField[0] + "_" + dimValue.getString("dimvalue"));
                pivotIndex.setValueType(indexField[2]);
                pivotIndex.setPivotDimAlias(pivotDy.getString("pivotdim"));
                pivotIndex.setPivotDimVal(dimValue.getString("dimvalue"));
                pivotIndex.setPivotDimName(name);
                pivotIndex.setPivotIndexAlias(indexField[0]);
                pivotIndexes.add(pivotIndex);
            }
        });
        return pivotIndexes;
    }

    /**
     * Whether the analysis object was made from an imported file.
     */
    public boolean isFileSourceAnObj(Long anObjId) {
        // An object with no record has a null type and gives false.
        return OBJECT_TYPE_FILE_SOURCE.equals(getObjectType(anObjId));
    }

    /**
     * Whether the analysis object rests on a virtual entity, as one made from an imported file
     * does.
     */
    public boolean isVirtualEntityAnObj(long anObjId) {
        DynamicObject[] anObjDys = new HRBaseServiceHelper("hrptmc_analyseobject").query("virtualentity",
                new QFilter[]{new QFilter("id", "=", anObjId)});
        // A missing object, or one with no virtual entity, gives false.
        return anObjDys.length > 0 && anObjDys[0].getDynamicObject("virtualentity") != null;
    }

    /**
     * The object's type, or null when it has no record.
     */
    private String getObjectType(Long anObjId) {
        DynamicObject[] anObjDys = new HRBaseServiceHelper("hrptmc_analyseobject").query("objecttype",
                new QFilter[]{new QFilter("id", "=", anObjId)});
        return anObjDys.length == 0 ? null : anObjDys[0].getString("objecttype");
    }

    /**
     * The query fields with those ids, in the order they were saved.
     */
    public List<QueryFieldBo> queryAndAssembleQueryFields(List<Long> fieldIds) {
        DynamicObject[] fieldDys = new HRBaseServiceHelper("hrptmc_anobjqueryfield").query(
                "anobj", new QFilter[]{new QFilter("id", "in", fieldIds)});
        Set<String> ids = fieldIds.stream().map(String::valueOf).collect(Collectors.toSet());
        // Each object the ids belong to is read whole, then cut down to those ids, compared as
        // strings. The result is grouped by object in each object's field order, and ids with no
        // field are dropped.
        return Arrays.stream(fieldDys).map(fieldDy -> fieldDy.getLong("anobj.id")).distinct()
                .flatMap(anObjId -> queryAndAssembleQueryFields(anObjId).stream())
                .filter(field -> ids.contains(field.getId())).collect(Collectors.toList());
    }

    /**
     * The analysis object's record, or null when there is none.
     */
    public DynamicObject getAnObjDy(Long anObjId) {
        DynamicObject[] anObjDys = new HRBaseServiceHelper(ENTITY_ANOBJ).query("id,number,name,objecttype",
                new QFilter[]{new QFilter("id", "=", anObjId)});
        return anObjDys.length == 0 ? null : anObjDys[0];
    }

    /**
     * Whether a field alias is not a base data's id field (which ends in ".id").
     */
    public boolean isNotIdField(String fieldAlias) {
        // A null alias gives false as well.
        return fieldAlias != null && !fieldAlias.endsWith(".id");
    }

    /**
     * The complex object a saved analysis object queries: its joined entities with their
     * relations, its query fields, its selected calculated fields, the calculated fields its group
     * fields make and its data filter.
     */
    public HRComplexObjContext getComplexObjContext(Long anObjId) {
        // Only the calculated fields marked selected are kept.
        List<CalculateFieldBo> calculateFields = CalculateFieldService.getInstance().loadCalFieldsByAnObjIdForBo(anObjId, true)
                .stream().filter(field -> Boolean.TRUE.equals(field.getSelected())).collect(Collectors.toList());
        List<QueryFieldBo> queryFields = queryAndAssembleQueryFields(anObjId);
        // Each group field is turned into a calculated field using the list built so far, so later
        // group fields see the earlier ones.
        AnObjGroupFieldService.getInstance().getGroupFields(anObjId, queryFields).forEach(groupField -> calculateFields.add(
                AnObjGroupFieldService.getInstance().transferGroupField(calculateFields, queryFields, groupField)));
        DynamicObject[] anObjDys = new HRBaseServiceHelper(ENTITY_ANOBJ).query("datafilter",
                new QFilter[]{new QFilter("id", "=", anObjId)});
        // The data filter is null when the object has no record.
        return ReportComplexObjTransferUtil.transferToComplexObjContext(queryAndAssembleJoinEntities(anObjId),
                queryFields, queryAndAssembleEntityRelations(anObjId), calculateFields, new ArrayList<>(),
                anObjDys.length == 0 ? null : anObjDys[0].getString("datafilter"));
    }

    /**
     * How a report's query keeps computed rows: a saved report keeps them in the page cache, 500
     * rows a batch.
     */
    public RepQueryConfigBo queryRepQueryConfigBo(Long reportId, IPageCache pageCache) {
        RepQueryConfigBo configBo = new RepQueryConfigBo();
        // Only a saved report, one with an id, caches its rows.
        configBo.setEnableCache(reportId != null);
        configBo.setCacheSize(500);
        return configBo;
    }

    /**
     * The property a field alias ends at, from the entity through base data ("e1.org.name" gives
     * the org entity's name); null when the path leaves the entities.
     */
    public IDataEntityProperty getFieldProperty(String entityNumber, String fieldAlias, String complexType) {
        return AnalyseObjectUtil.parseFieldAliasGetProperty(entityNumber, fieldAlias, new MainEntityTypeUtil());
    }

    /**
     * The analysis object a query field belongs to, else null.
     */
    public Long getAnObjId(long queryFieldId) {
        DynamicObject[] fieldDys = new HRBaseServiceHelper("hrptmc_anobjqueryfield").query("anobj",
                new QFilter[]{new QFilter("id", "=", queryFieldId)});
        // The object's id is read through the reference field.
        return fieldDys.length == 0 ? null : fieldDys[0].getLong("anobj.id");
    }
}

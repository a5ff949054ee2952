package kd.hr.hrptmc.business.filesource;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.datastore.physicaltable.model.ReportDataStoreFieldBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;

/**
 * Creates the analysis object of an imported file on the virtual entity made for it (its one
 * entity), with one query field per field of the file, and deletes it again.
 */
public class CreateAnObjService {

    private static final String ENTITY_ANOBJ = "hrptmc_analyseobject";

    private static final String ENTITY_ANOBJ_QUERY_FIELD = "hrptmc_anobjqueryfield";

    private static final String ENTITY_ANOBJ_JOIN_ENTITY = "hrptmc_anobjjoinentity";

    /**
     * The number is "FS" followed by a generated long id.
     */
    private static final String NUMBER_PREFIX = "FS";

    private static final String OBJECT_TYPE_FILE = "filesource";

    private final ReportFileSourceImportInfo info;

    private final String fileName;

    private String number;

    private DynamicObject anObjDy;

    /**
     * Creates the service for an import.
     *
     * @param info     the import, whose virtual entity service has made the virtual entity
     * @param fileName the imported file's name, used as the analysis object's name
     */
    public CreateAnObjService(ReportFileSourceImportInfo info, String fileName) {
        this.info = info;
        this.fileName = fileName;
    }

    /**
     * Saves the analysis object and one query field per field of the import.
     */
    public void createAnObj() {
        // createVirtualEntity must have run first. Otherwise getVirtualEntityDy() returns null and
        // the set below throws.
        CreateVirtualEntityService virtualEntityService = info.getCreateVirtualEntityService();
        String entityNumber = virtualEntityService.getNumber();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_ANOBJ);
        DynamicObject newAnObjDy = helper.generateEmptyDynamicObject();
        number = NUMBER_PREFIX + ID.genLongId();
        newAnObjDy.set("number", number);
        newAnObjDy.set("name", new LocaleString(fileName));
        newAnObjDy.set("objecttype", OBJECT_TYPE_FILE);
        newAnObjDy.set("enable", "1");
        newAnObjDy.set("createtime", new Date());
        newAnObjDy.set("virtualentity", virtualEntityService.getVirtualEntityDy().getPkValue());
        // The returned id is later cast to Long for saveOne's result and used as every query
        // field's anobj.
        Object anObjId = helper.saveOne(newAnObjDy);
        // Kept at once so deleteAnObj finds the object even if a later step fails.
        anObjDy = newAnObjDy;

        // The virtual entity is the object's one (main) entity, whose alias is its number as the
        // query fields' paths name it; the object's query reads its rows from the imported table.
        JoinEntityBo mainEntity = new JoinEntityBo();
        mainEntity.setEntityNumber(entityNumber);
        mainEntity.setEntityName(new LocaleString(fileName));
        mainEntity.setEntityAlias(entityNumber);
        mainEntity.setType("main");
        mainEntity.setLongNumber("0");
        mainEntity.setVirtualEntity(Boolean.TRUE);
        AnalyseObjectService.getInstance().saveAnObjConfig((Long) anObjId, Collections.singletonList(mainEntity),
                Collections.emptyList(), Collections.emptyList());

        HRBaseServiceHelper fieldHelper = new HRBaseServiceHelper(ENTITY_ANOBJ_QUERY_FIELD);
        List<ReportDataStoreFieldBo> fields = info.getFields();
        DynamicObject[] fieldDys = new DynamicObject[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            ReportDataStoreFieldBo field = fields.get(i);
            DynamicObject fieldDy = fieldHelper.generateEmptyDynamicObject();
            fieldDy.set("anobj", anObjId);
            fieldDy.set("fieldname", new LocaleString(field.getFieldDisplayName()));
            // For entity hrptmc_fs123 and field field0, the alias is hrptmc_fs123_field0 and the
            // path is hrptmc_fs123.field0. Both must match the main entity's alias set above.
            fieldDy.set("fieldalias", entityNumber + "_" + field.getFieldName());
            fieldDy.set("fieldpath", entityNumber + "." + field.getFieldName());
            fieldDy.set("entitynumber", entityNumber);
            // This throws NullPointerException for a field whose type is still null.
            fieldDy.set("valuetype", valueType(field));
            fieldDy.set("complextype", "normal");
            // The flag is true only for field names listed in the import's enum fields.
            fieldDy.set("isenum", info.getEnumFields().contains(field.getFieldName()));
            fieldDys[i] = fieldDy;
        }
        // All query fields are saved in one call after they are built, so a failure while building
        // saves none of them.
        fieldHelper.save(fieldDys);
        // This replaces the in-memory object with the stored one, holding only these fields, which
        // is what getAnObjDy returns.
        anObjDy = helper.query("id,number,name,objecttype,enable,createtime,virtualentity",
                new QFilter[]{new QFilter("id", "=", anObjId)})[0];
    }

    /**
     * The saved analysis object, loaded from the store, or null before it is saved.
     */
    public DynamicObject getAnObjDy() {
        return anObjDy;
    }

    /**
     * The created analysis object's number, or null before it is created.
     */
    public String getNumber() {
        return number;
    }

    /**
     * Deletes the analysis object this service saved, its entity and its query fields; does nothing
     * when none was saved.
     */
    public void deleteAnObj() {
        if (anObjDy == null) {
            return;
        }
        Object id = anObjDy.getPkValue();
        // Rows pointing at the object are deleted before the object itself.
        new HRBaseServiceHelper(ENTITY_ANOBJ_QUERY_FIELD).deleteByFilter(
                new QFilter[]{new QFilter("anobj", "=", id)});
        new HRBaseServiceHelper(ENTITY_ANOBJ_JOIN_ENTITY).deleteByFilter(
                new QFilter[]{new QFilter("anobj", "=", id)});
        new HRBaseServiceHelper(ENTITY_ANOBJ).deleteByFilter(new QFilter[]{new QFilter("id", "=", id)});
    }

    private static String valueType(ReportDataStoreFieldBo field) {
        return switch (field.getType()) {
            case NVARCHAR -> "string";
            case DECIMAL -> "bigdecimal";
            case DATETIME -> "datetime";
        };
    }
}

package kd.hr.hrptmc.business.filesource;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.datastore.physicaltable.model.ReportDataStoreFieldBo;

/**
 * Creates the virtual entity of an imported file, with one virtual entity field per column of its
 * table, and deletes it again.
 */
public class CreateVirtualEntityService {

    private static final String ENTITY_VIRTUAL_ENTITY = "hrptmc_virtualentity";

    private static final String ENTITY_VIRTUAL_ENTITY_FIELD = "hrptmc_virtentfields";

    /**
     * The number is this prefix plus a generated long id. CreateAnObjService uses it as the entity
     * alias and as the prefix of query field paths.
     */
    private static final String NUMBER_PREFIX = "hrptmc_fs";

    private static final String SOURCE_TYPE_FILE = "filesource";

    private final ReportFileSourceImportInfo info;

    private String number;

    private DynamicObject virtualEntityDy;

    /**
     * Creates the service for an import.
     *
     * @param info the import, whose table and fields the virtual entity describes
     */
    public CreateVirtualEntityService(ReportFileSourceImportInfo info) {
        this.info = info;
    }

    /**
     * Saves the virtual entity of the import's table and one virtual entity field per field.
     *
     * @param fileName the imported file's name, used as the entity's name
     */
    public void createVirtualEntity(String fileName) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_VIRTUAL_ENTITY);
        DynamicObject entityDy = helper.generateEmptyDynamicObject();
        number = NUMBER_PREFIX + ID.genLongId();
        entityDy.set("number", number);
        entityDy.set("name", new LocaleString(fileName));
        // This links the entity to the physical table, so it must name the table the import's rows
        // are inserted into.
        entityDy.set("tablename", info.getTableName());
        entityDy.set("sourcetype", SOURCE_TYPE_FILE);
        helper.saveOne(entityDy);
        // This is kept right after saving, so deleteVirtualEntity can remove the entity even if
        // saving its fields fails.
        virtualEntityDy = entityDy;

        HRBaseServiceHelper fieldHelper = new HRBaseServiceHelper(ENTITY_VIRTUAL_ENTITY_FIELD);
        List<ReportDataStoreFieldBo> fields = info.getFields();
        DynamicObject[] fieldDys = new DynamicObject[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            ReportDataStoreFieldBo field = fields.get(i);
            DynamicObject fieldDy = fieldHelper.generateEmptyDynamicObject();
            // The fields take the id from entityDy itself, so saveOne must have put the id on it.
            fieldDy.set("virtualentity", entityDy.getPkValue());
            fieldDy.set("fieldnumber", field.getFieldName());
            fieldDy.set("fieldname", new LocaleString(field.getFieldDisplayName()));
            // This stores the enum's name, such as "DECIMAL". A null type throws
            // NullPointerException here.
            fieldDy.set("fieldtype", field.getType().name());
            // The index counts from 0 in the import's field order, which is also the table's
            // column order after fid.
            fieldDy.set("index", i);
            fieldDys[i] = fieldDy;
        }
        fieldHelper.save(fieldDys);
    }

    /**
     * The created virtual entity's number, or null before it is created.
     */
    public String getNumber() {
        return number;
    }

    /**
     * The saved virtual entity, or null before it is saved.
     */
    public DynamicObject getVirtualEntityDy() {
        return virtualEntityDy;
    }

    /**
     * Deletes the virtual entity this service saved and its fields; does nothing when none was
     * saved.
     */
    public void deleteVirtualEntity() {
        if (virtualEntityDy == null) {
            return;
        }
        Object id = virtualEntityDy.getPkValue();
        // The fields are deleted before the entity that they point at.
        new HRBaseServiceHelper(ENTITY_VIRTUAL_ENTITY_FIELD).deleteByFilter(
                new QFilter[]{new QFilter("virtualentity", "=", id)});
        new HRBaseServiceHelper(ENTITY_VIRTUAL_ENTITY).deleteByFilter(
                new QFilter[]{new QFilter("id", "=", id)});
    }
}

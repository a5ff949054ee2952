package kd.hr.hrptmc.business.anobj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.ComboProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

/**
 * The items of the enum fields of an analysis object: the combo items of an entity's combo field,
 * and for an object made from an imported file, the values the import kept for each text column
 * of its table.
 */
public class AnObjEnumFieldHandler {
    private final long anObjId;
    private final DynamicObject anObjDy;
    private final MainEntityTypeUtil entityTypeUtil;

    public AnObjEnumFieldHandler(long anObjId, MainEntityTypeUtil entityTypeUtil) {
        this.anObjId = anObjId;
        // A handler built from an id has no object row, so getAnObjDy returns null for it.
        this.anObjDy = null;
        this.entityTypeUtil = entityTypeUtil;
    }

    /**
     * A handler for an analysis object of that type; the type does not change where the items
     * come from.
     */
    public AnObjEnumFieldHandler(long anObjId, String objectType, MainEntityTypeUtil entityTypeUtil) {
        this(anObjId, entityTypeUtil);
    }

    public AnObjEnumFieldHandler(DynamicObject anObjDy, MainEntityTypeUtil entityTypeUtil) {
        this.anObjId = anObjDy.getLong("id");
        this.anObjDy = anObjDy;
        this.entityTypeUtil = entityTypeUtil;
    }

    /**
     * The items of the combo field the query field's alias ends at; none for another field.
     */
    public List<AnObjEnumItem> getEnumItems(QueryFieldBo queryField) {
        // This looks up only the entity field; the values kept by a file import are not consulted.
        return getEnumItems(AnalyseObjectUtil.parseFieldAliasGetProperty(queryField.getEntityNumber(),
                queryField.getFieldAlias(), entityTypeUtil));
    }

    /**
     * The items of the field a report shows: the values an import kept for its column when the
     * analysis object is made on an imported file, else the combo items of the entity field its
     * alias ends at.
     *
     * @param fieldAlias   the field's alias, as "e1.gender"
     * @param entityNumber the entity it is on
     */
    public List<AnObjEnumItem> getEnumItems(String fieldAlias, String entityNumber) {
        QueryFieldCommonBo queryField = new QueryFieldCommonBo();
        // a file column's alias is its virtual entity's number, "_" and the column
        queryField.setFieldPath(fieldAlias.startsWith(entityNumber + "_")
                ? entityNumber + "." + fieldAlias.substring(entityNumber.length() + 1) : fieldAlias);
        // The import's values take precedence. Only null, not an empty list, falls back to the
        // entity field, and that lookup gives an empty list when the field is not a combo.
        List<AnObjEnumItem> fileItems = getEnumItems(queryField);
        return fileItems != null ? fileItems : getEnumItems(AnalyseObjectUtil.parseFieldAliasGetProperty(entityNumber,
                fieldAlias, entityTypeUtil));
    }

    /**
     * The items of a combo property; none for another property.
     */
    public List<AnObjEnumItem> getEnumItems(IDataEntityProperty property) {
        List<AnObjEnumItem> items = new ArrayList<>();
        // Items keep the combo's order, each captioned by its name's locale value.
        if (property instanceof ComboProp) {
            ((ComboProp) property).getComboItems().forEach(item -> items.add(new AnObjEnumItem(item.getName().getLocaleValue(), item.getValue())));
        }
        return items;
    }

    /**
     * The values the file-source import kept for the field, or null when it has none: the field's
     * column is the last part of its path, and its table the one of the analysis object's virtual
     * entity.
     */
    public List<AnObjEnumItem> getEnumItems(QueryFieldCommonBo queryField) {
        // The object is read by id on every call, even when the handler was built from its row.
        DynamicObject[] anObjDys = new HRBaseServiceHelper("hrptmc_analyseobject").query("virtualentity",
                new QFilter[]{new QFilter("id", "=", anObjId)});
        String fieldPath = queryField.getFieldPath();
        // Null, rather than an empty list, lets callers fall back to the entity field.
        if (anObjDys.length == 0 || anObjDys[0].getDynamicObject("virtualentity") == null || fieldPath == null) {
            return null;
        }
        String tableName = anObjDys[0].getDynamicObject("virtualentity").getString("tablename");
        DynamicObject[] valueDys = new HRBaseServiceHelper("hrptmc_fsenumvalue").query("value", new QFilter[]{
                new QFilter("tablename", "=", tableName),
                new QFilter("fieldname", "=", fieldPath.substring(fieldPath.lastIndexOf('.') + 1))});
        return valueDys.length == 0 ? null : Arrays.stream(valueDys)
                .map(dy -> new AnObjEnumItem(dy.getString("value"), dy.getString("value"))).collect(Collectors.toList());
    }

    /**
     * The values the import of an imported file's object kept for the query field of that alias,
     * or null when it has none.
     */
    public List<AnObjEnumItem> getEnumItemsForFileSource(String fieldAlias) {
        DynamicObject[] fieldDys = new HRBaseServiceHelper("hrptmc_anobjqueryfield").query("fieldalias,fieldpath",
                new QFilter[]{new QFilter("anobj", "=", anObjId), new QFilter("fieldalias", "=", fieldAlias)});
        // An alias that is not a query field of this object gives null.
        if (fieldDys.length == 0) {
            return null;
        }
        QueryFieldCommonBo queryField = new QueryFieldCommonBo();
        queryField.setFieldAlias(fieldAlias);
        queryField.setFieldPath(fieldDys[0].getString("fieldpath"));
        return getEnumItems(queryField);
    }

    public DynamicObject getAnObjDy() {
        return anObjDy;
    }

    /**
     * An item of an enum field: its caption and stored value.
     */
    public static class AnObjEnumItem {
        private final LocaleString name;
        private final String value;

        public AnObjEnumItem(String name, String value) {
            this.name = new LocaleString(name);
            this.value = value;
        }

        public LocaleString getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}

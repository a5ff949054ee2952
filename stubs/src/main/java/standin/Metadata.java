// Stand-in for the host's metadata service: entity types and form definitions read from JSON.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;

/**
 * Reads {@code forms/<formId>.json} and {@code metadata/<entityId>.json} from the class path.
 * A field is a type name (text, mltext, integer, long, decimal, date, datetime, boolean, combo) or
 * an object with "type" and, as the type needs, "entity" (basedata, mulbasedata),
 * "minlength"/"maxlength" (text), "fields" (entry), "name" or "default".
 */
public final class Metadata {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private Metadata() {
    }

    /**
     * The JSON resource, or null when there is none.
     */
    public static JSONObject resource(String path) {
        try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8),
                    Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
    }

    private static final String FORM_META = "bos_formmeta";
    private static final String REPORT_PAGE = "hrptmc_report_preview";

    /**
     * A form's definition; the form must exist.
     */
    public static JSONObject form(String formId) {
        JSONObject form = resource("forms/" + formId + ".json");
        if (form == null && !Store.get().query(FORM_META, new QFilter[]{new QFilter("number", "=", formId)}).isEmpty()) {
            // a generated page (a published report's): the report page's form under the page's number
            form = resource("forms/" + REPORT_PAGE + ".json");
        }
        if (form == null) {
            throw new IllegalArgumentException("no form " + formId);
        }
        return form;
    }

    /**
     * A form's caption: a generated page's is the name its page record holds, another form's the
     * one its definition names, or null.
     */
    public static String caption(String formId) {
        List<DynamicObject> pages = Store.get().query(FORM_META, new QFilter[]{new QFilter("number", "=", formId)});
        return pages.isEmpty() ? form(formId).getString("caption") : pages.get(0).getString("name");
    }

    /**
     * The entity's type, from its metadata file or else from the form of the same id.
     */
    public static MainEntityType entityType(String entityId) {
        return TYPES.computeIfAbsent(entityId, id -> {
            JSONObject definition = resource("metadata/" + id + ".json");
            if (definition == null) {
                definition = form(id);
            }
            MainEntityType type = new BasedataEntityType(id);
            if (definition.getString("name") != null) {
                type.setDisplayName(new LocaleString(definition.getString("name")));
            }
            addFields(type, definition.getJSONObject("fields"));
            return type;
        });
    }

    /**
     * Makes a type known by its name, as a table the database created.
     */
    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    public static void unregister(String name) {
        TYPES.remove(name);
    }

    /**
     * The data entity type a form edits: its "entity", else the form id.
     */
    public static MainEntityType formEntityType(String formId) {
        String entity = form(formId).getString("entity");
        return entityType(entity == null ? formId : entity);
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        LongProp id = new LongProp();
        id.setName("id");
        type.addProperty(id);
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            JSONObject spec = field.getValue() instanceof JSONObject ? (JSONObject) field.getValue()
                    : new JSONObject(Map.of("type", field.getValue()));
            DynamicProperty property = property(type.getName() + "." + field.getKey(), spec);
            property.setName(field.getKey());
            if (property instanceof TextProp && spec.containsKey("maxlength")) {
                ((TextProp) property).setMinLenth(spec.getIntValue("minlength"));
                ((TextProp) property).setMaxLenth(spec.getIntValue("maxlength"));
            }
            property.setDefaultValue(spec.get("default"));
            if (spec.getString("name") != null) {
                property.setDisplayName(new LocaleString(spec.getString("name")));
            }
            type.addProperty(property);
        }
    }

    private static DynamicProperty property(String path, JSONObject spec) {
        String fieldType = spec.getString("type");
        switch (fieldType) {
            case "text":
                return new TextProp();
            case "mltext":
                return new MuliLangTextProp();
            case "integer":
                return new IntegerProp();
            case "long":
                return new LongProp();
            case "decimal":
                return new DecimalProp();
            case "date":
                return new DateProp();
            case "datetime":
                DateTimeProp dateTime = new DateTimeProp();
                dateTime.setTimeZoneTransType(spec.getIntValue("timezonetranstype"));
                dateTime.setRelateOrg(spec.getString("relateorg"));
                return dateTime;
            case "boolean":
                return new BooleanProp();
            case "combo":
                ComboProp combo = new ComboProp();
                if (spec.getJSONObject("items") != null) {
                    spec.getJSONObject("items").forEach((value, caption) -> combo.getComboItems().add(new ValueMapItem(null, value, new LocaleString(caption.toString()))));
                }
                return combo;
            case "basedata":
                BasedataProp basedata = new BasedataProp();
                basedata.setBaseEntityId(spec.getString("entity"));
                return basedata;
            case "mulbasedata":
                MulBasedataProp mulBasedata = new MulBasedataProp();
                mulBasedata.setBaseEntityId(spec.getString("entity"));
                return mulBasedata;
            case "entry":
                DynamicObjectType itemType = new DynamicObjectType(path);
                addFields(itemType, spec.getJSONObject("fields"));
                EntryProp entry = new EntryProp();
                entry.setItemType(itemType);
                entry.setDefaultRows(spec.getIntValue("rows"));
                return entry;
            default:
                throw new IllegalArgumentException(path + ": unknown field type " + fieldType);
        }
    }
}

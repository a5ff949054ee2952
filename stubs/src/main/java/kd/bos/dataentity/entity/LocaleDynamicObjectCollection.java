// Stand-in for the host's kd.bos.dataentity.entity.LocaleDynamicObjectCollection.
package kd.bos.dataentity.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.TextProp;

/**
 * A multi-language text field's values, one row per language ("localeid") holding the text under
 * the field's name.
 */
public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
    public LocaleDynamicObjectCollection(DynamicObjectType rowType) {
        super(rowType, null);
    }

    /**
     * The rows of a field's texts by language.
     */
    public static LocaleDynamicObjectCollection of(String fieldName, Map<String, String> texts) {
        DynamicObjectType rowType = new DynamicObjectType(fieldName + "_l");
        for (String name : new String[]{"localeid", fieldName}) {
            TextProp property = new TextProp();
            property.setName(name);
            rowType.addProperty(property);
        }
        LocaleDynamicObjectCollection rows = new LocaleDynamicObjectCollection(rowType);
        if (texts != null) {
            texts.forEach((localeId, text) -> rows.getOrCreateItemByLocaleId(localeId).set(fieldName, text));
        }
        return rows;
    }

    /**
     * The row of that language, added when there is none.
     */
    public DynamicObject getOrCreateItemByLocaleId(String localeId) {
        for (DynamicObject row : this) {
            if (localeId.equals(row.getString("localeid"))) {
                return row;
            }
        }
        DynamicObject row = addNew();
        row.set("localeid", localeId);
        return row;
    }
}

// Stand-in for the host's kd.bos.servicehelper.util.DynamicObjectSerializeUtil.
package kd.bos.servicehelper.util;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Turns data objects into text and back: JSON, one object a row, a reference kept as its id.
 */
public final class DynamicObjectSerializeUtil {
    private DynamicObjectSerializeUtil() {
    }

    public static String serialize(Object[] rows, DynamicObjectType type) {
        JSONArray array = new JSONArray();
        for (Object row : rows) {
            DynamicObject object = (DynamicObject) row;
            Map<String, Object> values = new LinkedHashMap<>();
            for (DynamicProperty property : type.getProperties()) {
                Object value = object.get(property.getName());
                values.put(property.getName(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            array.add(values);
        }
        return array.toJSONString();
    }

    public static Object[] deserialize(String text, DynamicObjectType type) {
        JSONArray array = JSON.parseArray(text);
        Object[] rows = new Object[array.size()];
        for (int i = 0; i < rows.length; i++) {
            DynamicObject row = type.createInstance();
            JSONObject values = JSON.parseObject(array.getString(i), Feature.OrderedField);
            values.forEach((name, value) -> {
                if (row.containsProperty(name)) {
                    row.set(name, value);
                }
            });
            rows[i] = row;
        }
        return rows;
    }
}

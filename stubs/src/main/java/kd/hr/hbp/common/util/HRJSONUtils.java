// Stand-in for the host's kd.hr.hbp.common.util.HRJSONUtils: JSON text to typed values.
package kd.hr.hbp.common.util;

import java.util.Collection;

import com.alibaba.fastjson.JSON;

/**
 * Reads JSON text as a value of a type, a collection type taking its element type.
 */
public final class HRJSONUtils {
    private HRJSONUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T cast(String json, Class<?> type, Class<?> elementType) {
        if (Collection.class.isAssignableFrom(type)) {
            return (T) JSON.parseArray(json, elementType);
        }
        return (T) JSON.parseObject(json, type);
    }
}

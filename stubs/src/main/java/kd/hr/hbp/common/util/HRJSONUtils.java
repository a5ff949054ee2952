// Stand-in for the host's kd.hr.hbp.common.util.HRJSONUtils: JSON text to objects and back.
package kd.hr.hbp.common.util;

import java.io.IOException;
import java.util.List;

import com.alibaba.fastjson.JSON;

public final class HRJSONUtils {
    private HRJSONUtils() {
    }

    /**
     * The object the JSON text describes, of that class.
     */
    public static <T> T cast(String json, Class<T> type) throws IOException {
        return JSON.parseObject(json, type);
    }

    /**
     * The list the JSON text describes, its items of the element class.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> List<T> cast(String json, Class<List> listType, Class<T> elementType) throws IOException {
        return JSON.parseArray(json, elementType);
    }

    public static String toString(Object value) {
        return JSON.toJSONString(value);
    }

    /**
     * The list the JSON text describes, its items of the first element class.
     */
    @SuppressWarnings("rawtypes")
    public static List cast(String json, Class<List> listType, Class[] elementTypes) throws IOException {
        return JSON.parseArray(json, elementTypes[0]);
    }
}

// Stand-in for the host's kd.hr.hbp.common.util.HRJSONUtils.
package kd.hr.hbp.common.util;

import java.io.IOException;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

/**
 * Reads and writes JSON, failing with an IOException on text that is not JSON.
 */
public final class HRJSONUtils {
    private HRJSONUtils() {
    }

    public static <T> T cast(String json, Class<T> type) throws IOException {
        try {
            return JSON.parseObject(json, type);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * A list of the element type.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> T cast(String json, Class<T> listType, Class<?>... elementTypes) throws IOException {
        try {
            List list = JSON.parseArray(json, elementTypes[0]);
            return (T) list;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static String toString(Object value) throws IOException {
        return JSON.toJSONString(value);
    }
}

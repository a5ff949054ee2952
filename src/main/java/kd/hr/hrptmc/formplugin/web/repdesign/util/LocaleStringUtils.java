/*
 * Converts a localized value into a LocaleString, copying each locale entry of an OrmLocaleValue
 * or wrapping any other object's toString as a single string.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;

public class LocaleStringUtils {

    public static LocaleString getLocaleString(OrmLocaleValue value) {
        Map<String, String> map = Maps.newHashMapWithExpectedSize(16);
        for (String loId : value.keySet()) {
            map.put(loId, value.get(loId));
        }
        return LocaleString.fromMap(map);
    }

    public static LocaleString getLocaleString(Object value) {
        if (value instanceof OrmLocaleValue) {
            return getLocaleString((OrmLocaleValue) value);
        }
        // A null value throws NullPointerException here.
        return new LocaleString(value.toString());
    }


}

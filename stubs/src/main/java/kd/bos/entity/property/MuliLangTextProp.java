// Stand-in for the host's kd.bos.entity.property.MuliLangTextProp.
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.entity.OrmLocaleValue;

/**
 * A multi-language text field: plain text is the current language's text, a map holds every
 * language. A new object holds an empty value.
 */
public class MuliLangTextProp extends TextProp {
    @Override
    public Object createDefaultValue() {
        OrmLocaleValue value = new OrmLocaleValue();
        Object defaultValue = super.createDefaultValue();
        if (defaultValue != null && !"".equals(defaultValue)) {
            value.setLocaleValue(defaultValue.toString());
        }
        return value;
    }

    @Override
    public Object convert(Object value) {
        OrmLocaleValue localeValue = new OrmLocaleValue();
        if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((lang, text) -> localeValue.put(lang.toString(),
                    text == null ? null : text.toString()));
        } else if (value != null) {
            localeValue.setLocaleValue(value.toString());
        }
        return localeValue;
    }
}

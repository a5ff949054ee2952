// Stand-in for the host's kd.bos.entity.property.DateProp.
package kd.bos.entity.property;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date or date-time field; text is read as yyyy-MM-dd, with HH:mm or HH:mm:ss after it.
 */
public class DateProp extends FieldProp {
    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof Date) {
            return value;
        }
        String text = value.toString().trim();
        String pattern = text.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }
}

/*
 * Turns a list of record ids into the comma-joined display names of those records in the given
 * entity type. It reads the entity metadata to choose the id type and the name property, then
 * queries just that property. An empty id list or an empty query result gives an empty string.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.base.Joiner;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.LongProp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 名称获取util类
 *
 */
public class DisplayNameUtil {

    /**
     * 通过ID获取到属于本实体的name值
     */
    public static String getNewestDisplayValue(List<String> ids, String entityNumber) {

        // Returns before any metadata lookup, so entityNumber is not touched when there are no
        // ids.
        if (CollectionUtils.isEmpty(ids)) {
            return "";
        }

        BasedataEntityType mainEntityType =
                (BasedataEntityType)MetadataServiceHelper.getDataEntityType(entityNumber);
        QFilter filter;
        // 主键为LongProp时，参数需要为Long
        if (mainEntityType.getPrimaryKey() instanceof LongProp) {
            // The filter value must match the key type. Long.parseLong throws
            // NumberFormatException if an id is not a decimal number.
            List<Long> longIds = ids.stream().map(Long::parseLong).collect(Collectors.toList());
            filter = new QFilter("id", "in", longIds);
        } else {
            filter = new QFilter("id", "in", ids);
        }
        // Only the name property is selected, and the same key is used to read each row below.
        String name = mainEntityType.getNameProperty();
        DynamicObjectCollection colls =
                QueryServiceHelper.query(entityNumber, name, new QFilter[] {filter});
        if (null == colls || colls.isEmpty()) {
            return "";
        }
        // Names are joined in the order the query returns them, not in the order of ids. For
        // example, two rows named X and Y give "X,Y".
        return Joiner.on(",")
                .join(colls.stream().map(dy -> dy.getString(name)).collect(Collectors.toList()));
    }
}

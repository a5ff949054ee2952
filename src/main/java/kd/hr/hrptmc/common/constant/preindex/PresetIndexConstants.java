package kd.hr.hrptmc.common.constant.preindex;

import java.util.List;

/**
 * Constants of preset indexes.
 */
public interface PresetIndexConstants {

    /**
     * The value types of index (measure) fields, which are not dimensions.
     */
    List<String> TARGET_VALUE_TYPE = List.of("integer", "bigdecimal");
}

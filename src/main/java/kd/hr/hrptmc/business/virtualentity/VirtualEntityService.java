package kd.hr.hrptmc.business.virtualentity;

import kd.hr.hbp.business.virtulentity.VirtualConfigInfo;

/**
 * Virtual entities and what they support.
 */
public class VirtualEntityService {
    public static VirtualConfigInfo getVirtualConfigInfo(long anObjId) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: virtual entity settings");
    }
}

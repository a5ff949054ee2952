package kd.hr.hrptmc.common.constant.repdesign;

/**
 * Constants of report management.
 */
public interface ReportManageConstants {

    /**
     * Constants of the admin-org lookup that report filters open.
     */
    interface AdminOrgPermF7Constants {
    }
}

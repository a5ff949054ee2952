package kd.hr.hrptmc.common.constant.display;

/**
 * The entities of display schemes: a report's scheme settings and its users' own schemes.
 */
public interface DisplayConstants {

    /**
     * A user's display scheme of a report, with its row, column and index entries.
     */
    String ENTITY_USER_DISPLAY_SCHEME = "hrptmc_userdispscm";

    /**
     * The display scheme settings of a report: the fields its users may arrange.
     */
    String ENTITY_REPORT_DISPLAY_SCHEME = "hrptmc_rptdispscm";
}

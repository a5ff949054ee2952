package kd.hr.hrptmc.business.publish;

/**
 * The menus reports are published to.
 */
public class HRReportPublishMenuService {
    public static void addDynamicFormControl(Long reportId) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: publishing a report's menu control");
    }

    public static void removeDynamicFormControl(Long reportId) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: removing a report's menu control");
    }
}

/*
 * Carries the result of a row or column operation as state that is read-only after construction.
 * The constructors chain, and each one sets its own extra field after calling a shorter one, so
 * every instance has the operation, field and area. Success is true unless it is passed. Report
 * settings and the preset index list are set by different constructors, so no instance gets both.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.util.List;
import java.util.Map;

import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;

/**
 * The result of an operation on a row or column field: the operation, the field (as JSON, or its
 * alias), the area, whether it succeeded, and what the operation gives back.
 */
public class RowOrColClickOptCallBackInfo {

    private final String method = "rowOrColClickOpt";
    private String operate;
    private String fieldInfo;
    private String operateArea;
    /**
     * Set only by the constructor that also takes report settings, and null otherwise.
     */
    private String data;
    private boolean success = true;
    private ReportConfigInfo reportConfig;
    private List<Map<String, String>> preIdxConfigList;

    public RowOrColClickOptCallBackInfo(String operate, String fieldInfo, String operateArea) {
        this.operate = operate;
        this.fieldInfo = fieldInfo;
        this.operateArea = operateArea;
    }

    public RowOrColClickOptCallBackInfo(String operate, String fieldInfo, String operateArea, boolean success) {
        this(operate, fieldInfo, operateArea);
        this.success = success;
    }

    public RowOrColClickOptCallBackInfo(String operate, String fieldInfo, String operateArea, boolean success,
        ReportConfigInfo reportConfig) {
        this(operate, fieldInfo, operateArea, success);
        this.reportConfig = reportConfig;
    }

    /**
     * Data comes before success in this constructor, while the other constructors take success as
     * their fourth argument.
     */
    public RowOrColClickOptCallBackInfo(String operate, String fieldInfo, String operateArea, String data,
        boolean success, ReportConfigInfo reportConfig) {
        this(operate, fieldInfo, operateArea, success, reportConfig);
        this.data = data;
    }

    /**
     * Leaves reportConfig and data null, and sets the preset index list as its only extra field.
     */
    public RowOrColClickOptCallBackInfo(String operate, String fieldInfo, String operateArea, boolean success,
        List<Map<String, String>> preIdxConfigList) {
        this(operate, fieldInfo, operateArea, success);
        this.preIdxConfigList = preIdxConfigList;
    }

    public String getMethod() {
        return method;
    }

    public String getOperate() {
        return operate;
    }

    public String getFieldInfo() {
        return fieldInfo;
    }

    public String getOperateArea() {
        return operateArea;
    }

    public String getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    public ReportConfigInfo getReportConfig() {
        return reportConfig;
    }

    public List<Map<String, String>> getPreIdxConfigList() {
        return preIdxConfigList;
    }
}

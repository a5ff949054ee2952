/*
 * Report field that adds the property's full path and its plain name to the ReportField data. Both
 * are strings and stay null until set.
 */
package kd.hr.hrptmc.business.repdesign.field;

/**
 * A report field read from an entity property.
 */
public class EntityPropField extends ReportField {

    private String propFullPath;
    private String propName;

    public String getPropFullPath() {
        return propFullPath;
    }

    public void setPropFullPath(String propFullPath) {
        this.propFullPath = propFullPath;
    }

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }
}

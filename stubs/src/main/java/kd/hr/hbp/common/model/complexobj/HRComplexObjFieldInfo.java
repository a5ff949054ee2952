// Stand-in for the host's kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo.
package kd.hr.hbp.common.model.complexobj;

public class HRComplexObjFieldInfo {

    private String alias;
    private String fieldPath;
    private String valueType;
    private String calculateExpr;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getCalculateExpr() {
        return calculateExpr;
    }

    public void setCalculateExpr(String calculateExpr) {
        this.calculateExpr = calculateExpr;
    }
}

/*
 * Dimension field read from an entity property. It adds the base-data number, the field's complex
 * and control types, a flag for showing all column values and the list of transposed values.
 * Object fields start null and the flag starts false.
 */
package kd.hr.hrptmc.business.repdesign.field;

import java.util.List;

import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;

/**
 * A dimension field of a report calculation; a transposed one carries the values that become
 * columns.
 */
public class LatitudeField extends EntityPropField {

    private String baseDataNumber;
    /**
     * Typed as the platform's enum, unlike the plain string control type in AnObjFieldInfo.
     */
    private FieldComplexType fieldComplexType;
    private FieldControlType fieldControlType;
    /**
     * Its getter uses the get prefix rather than is, so code that looks up bean properties by the
     * is naming will not find it.
     */
    private boolean showAllColValue;
    /**
     * Holds Object values, so elements are not limited to strings. The list is stored as given and
     * is null until set.
     */
    private List<Object> transPositionNames;

    public String getBaseDataNumber() {
        return baseDataNumber;
    }

    public void setBaseDataNumber(String baseDataNumber) {
        this.baseDataNumber = baseDataNumber;
    }

    public FieldComplexType getFieldComplexType() {
        return fieldComplexType;
    }

    public void setFieldComplexType(FieldComplexType fieldComplexType) {
        this.fieldComplexType = fieldComplexType;
    }

    public FieldControlType getFieldControlType() {
        return fieldControlType;
    }

    public void setFieldControlType(FieldControlType fieldControlType) {
        this.fieldControlType = fieldControlType;
    }

    public boolean getShowAllColValue() {
        return showAllColValue;
    }

    public void setShowAllColValue(boolean showAllColValue) {
        this.showAllColValue = showAllColValue;
    }

    public List<Object> getTransPositionNames() {
        return transPositionNames;
    }

    public void setTransPositionNames(List<Object> transPositionNames) {
        this.transPositionNames = transPositionNames;
    }
}

package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;

/**
 * A row group of the report: its type, the field naming the group and the fields it contains.
 */
public class RowFieldInfo {

    private String mergeType;
    private List<FieldInfo> gns;

    private String type;

    private FieldInfo groupName;

    private List<FieldInfo> fields;

    /**
     * transient keeps this out of Java serialization. The leading underscore on its accessors
     * keeps them from reading as bean properties.
     */
    private transient List<FieldInfo> oriFields;

    /**
     * Creates an empty row group.
     */
    public RowFieldInfo() {
    }

    /**
     * A row whose group is the field.
     */
    public RowFieldInfo(FieldInfo groupName) {
        this.groupName = groupName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public FieldInfo getGroupName() {
        return groupName;
    }

    public void setGroupName(FieldInfo groupName) {
        this.groupName = groupName;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    public void setFields(List<FieldInfo> fields) {
        this.fields = fields;
    }

    public String getMergeType() {
        return mergeType;
    }

    public void setMergeType(String mergeType) {
        this.mergeType = mergeType;
    }

    public List<FieldInfo> getGns() {
        return gns;
    }

    public void setGns(List<FieldInfo> gns) {
        this.gns = gns;
    }

    /**
     * The fields under the group: the merged or transposed fields.
     */
    public List<FieldInfo> _getChildFields() {
        return fields;
    }

    /**
     * Whether the row merges fields under its group.
     */
    public boolean _isMerge() {
        return fields != null && !fields.isEmpty();
    }

    /**
     * The group field and the further group levels under it.
     */
    public List<FieldInfo> _getAllGns() {
        // groupName comes first even when it is null, so the list always has at least one entry.
        // The gns levels follow in their own order.
        List<FieldInfo> allGns = new ArrayList<>();
        allGns.add(groupName);
        if (gns != null) {
            allGns.addAll(gns);
        }
        return allGns;
    }

    /**
     * The merged fields as they were before a display change took them out.
     */
    public List<FieldInfo> _getOriFields() {
        return oriFields;
    }

    public void _setOriFields(List<FieldInfo> oriFields) {
        this.oriFields = oriFields;
    }
}

package kd.hr.hrptmc.business.repdesign.info;

import java.util.List;

/**
 * A row group of the report: its type, the field naming the group and the fields it contains.
 */
public class RowFieldInfo {

    private String type;

    private FieldInfo groupName;

    private List<FieldInfo> fields;

    /**
     * Creates an empty row group.
     */
    public RowFieldInfo() {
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
}

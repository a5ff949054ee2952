/*
 * A group field is held as plain state: the field it groups, its ordered groups of values with
 * their condition strings, and the fields and enumeration items picked for it. It has one slot for
 * a query field and one for a calculated field, and nothing here requires one or the other to be
 * set. Each getter and setter stores and returns its value as given, with no checks, copies or
 * defaults, so the lists stay null until set. The nested GroupItem holds one group's name, its
 * condition and a flag for the item of ungrouped values.
 */
package kd.hr.hrptmc.common.model.anobj;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * A group field of an analysis object: named groups of the values of a query or calculated field.
 */
public class AnObjGroupField {

    /**
     * id is a String while anObjId is a boxed Long, so a field not yet tied to an object reads
     * null.
     */
    private String id;

    private Long anObjId;

    /**
     * index is a primitive int and reads 0 when never set.
     */
    private int index;

    private LocaleString name;

    private String number;

    /**
     * numberLock is a boxed Boolean with three states: true, false, or null when never set.
     */
    private Boolean numberLock;

    private String type;

    private String fieldType;

    /**
     * The grouped field has two separate slots; nothing here keeps them exclusive or in step.
     */
    private QueryFieldBo anObjField;

    private CalculateFieldBo anObjCalField;

    /**
     * The group list keeps the order it was set in and is held by reference, not copied.
     */
    private List<GroupItem> group;

    /**
     * selectedFields and enumItems are lists of untyped maps, so their keys are whatever the code
     * filling them chooses.
     */
    private List<Map<String, Object>> selectedFields;

    private List<Map<String, Object>> enumItems;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getAnObjId() {
        return anObjId;
    }

    public void setAnObjId(Long anObjId) {
        this.anObjId = anObjId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Returns the boxed value, so unboxing a lock that was never set throws NullPointerException.
     */
    public Boolean getNumberLock() {
        return numberLock;
    }

    public void setNumberLock(Boolean numberLock) {
        this.numberLock = numberLock;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public QueryFieldBo getAnObjField() {
        return anObjField;
    }

    public void setAnObjField(QueryFieldBo anObjField) {
        this.anObjField = anObjField;
    }

    public CalculateFieldBo getAnObjCalField() {
        return anObjCalField;
    }

    public void setAnObjCalField(CalculateFieldBo anObjCalField) {
        this.anObjCalField = anObjCalField;
    }

    public List<GroupItem> getGroup() {
        return group;
    }

    public void setGroup(List<GroupItem> group) {
        this.group = group;
    }

    public List<Map<String, Object>> getSelectedFields() {
        return selectedFields;
    }

    public void setSelectedFields(List<Map<String, Object>> selectedFields) {
        this.selectedFields = selectedFields;
    }

    public List<Map<String, Object>> getEnumItems() {
        return enumItems;
    }

    public void setEnumItems(List<Map<String, Object>> enumItems) {
        this.enumItems = enumItems;
    }

    /**
     * One group of a group field: its name and condition, or the item of the ungrouped values.
     */
    public static class GroupItem {

        private LocaleString itemName;

        /**
         * The condition is a raw String; nothing here parses or validates it.
         */
        private String itemCondition;

        /**
         * A boxed Boolean, so a group whose flag was never set reads null, not false.
         */
        private Boolean unGroupItem;

        public LocaleString getItemName() {
            return itemName;
        }

        public void setItemName(LocaleString itemName) {
            this.itemName = itemName;
        }

        public String getItemCondition() {
            return itemCondition;
        }

        public void setItemCondition(String itemCondition) {
            this.itemCondition = itemCondition;
        }

        /**
         * Returns the boxed flag; Boolean.TRUE.equals avoids the NullPointerException that
         * unboxing a null would throw.
         */
        public Boolean getUnGroupItem() {
            return unGroupItem;
        }

        public void setUnGroupItem(Boolean unGroupItem) {
            this.unGroupItem = unGroupItem;
        }
    }
}

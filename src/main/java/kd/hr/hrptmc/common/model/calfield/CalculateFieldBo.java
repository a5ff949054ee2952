/*
 * A calculated field is carried as one bean holding its names, value type, expression texts, the
 * field numbers and calculated fields the expression refers to, its aggregation settings and its
 * display flags. fastjson serializes it with NotWriteDefaultValue, so primitive fields at their
 * defaults, such as 0 ints and false booleans, are left out of the JSON. The list and map fields
 * start empty rather than null. refCalculateFields nests further beans of this type, so a field
 * that refers to others carries them inside it. Setters store references as given, so passing null
 * replaces an empty default.
 */
package kd.hr.hrptmc.common.model.calfield;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A calculated field of an analysis object or a report: an expression over its fields and other calculated fields.
 */
@JSONType(serialzeFeatures = SerializerFeature.NotWriteDefaultValue)
public class CalculateFieldBo {


    /**
     * id is a String, while the two owner ids that follow are boxed Longs.
     */
    private String id;

    /**
     * Both owner ids may be null, and nothing here requires exactly one of them to be set.
     */
    private Long anObjId;

    private Long reportId;

    private String calMethod;

    private String controlType;

    private String baseDataNum;

    private String type;

    /**
     * A primitive int, unlike the boxed count in QueryFieldBo, so it reads 0 both when never set
     * and when counted as zero, and at 0 it is left out of the JSON.
     */
    private int dimCount;

    /**
     * order is a primitive that defaults to 0 and is omitted from the JSON at 0, while index below
     * is a boxed Integer that stays null until set.
     */
    private int order;

    /**
     * hideField and groupField are primitive booleans, so they are written to the JSON only when
     * true.
     */
    private boolean hideField;

    private boolean groupField;

    /**
     * Starts as an empty HashMap, so callers can put entries without a null check as long as no
     * setter has replaced it.
     */
    private Map<String, String> aggregationMap = new HashMap<>();

    /**
     * Starts as an empty list, for the same reason as the map above.
     */
    private List<PreIndexBo> refPreIndexes = new ArrayList<>();

    private String groupFieldId;

    private Integer index;

    private LocaleString fieldName;

    private String fieldNumber;

    private String valueType;

    /**
     * expr and viewExpr are set separately, and nothing here derives either one from the other.
     */
    private String expr;

    private String viewExpr;

    private String source;

    private String title;

    /**
     * Starts as Boolean.FALSE, so it reads false rather than null until set, while disabled has no
     * default and reads null.
     */
    private Boolean selected = Boolean.FALSE;

    private Boolean disabled;

    /**
     * Referenced fields are kept as strings, while refCalculateFields holds whole beans, so
     * walking that list goes as deep as the references go.
     */
    private List<String> refEntityFields = new ArrayList<>();

    private List<CalculateFieldBo> refCalculateFields = new ArrayList<>();

    /**
     * Lets fastjson and other bean tools build an empty instance in which every field keeps its
     * declared default.
     */
    public CalculateFieldBo() {
    }

    /**
     * Sets only the name and number, so the lists and map stay empty, selected stays false and the
     * primitives stay 0 or false.
     */
    public CalculateFieldBo(LocaleString fieldName, String fieldNumber) {
        this.fieldName = fieldName;
        this.fieldNumber = fieldNumber;
    }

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

    public String getGroupFieldId() {
        return groupFieldId;
    }

    public void setGroupFieldId(String groupFieldId) {
        this.groupFieldId = groupFieldId;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getExpr() {
        return expr;
    }

    public void setExpr(String expr) {
        this.expr = expr;
    }

    public String getViewExpr() {
        return viewExpr;
    }

    public void setViewExpr(String viewExpr) {
        this.viewExpr = viewExpr;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(Boolean disabled) {
        this.disabled = disabled;
    }

    public List<String> getRefEntityFields() {
        return refEntityFields;
    }

    /**
     * Stores the given list itself; after a null is passed here, getRefEntityFields returns null
     * instead of an empty list.
     */
    public void setRefEntityFields(List<String> refEntityFields) {
        this.refEntityFields = refEntityFields;
    }

    public List<CalculateFieldBo> getRefCalculateFields() {
        return refCalculateFields;
    }

    public void setRefCalculateFields(List<CalculateFieldBo> refCalculateFields) {
        this.refCalculateFields = refCalculateFields;
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public String getCalMethod() {
        return calMethod;
    }

    public void setCalMethod(String calMethod) {
        this.calMethod = calMethod;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getBaseDataNum() {
        return baseDataNum;
    }

    public void setBaseDataNum(String baseDataNum) {
        this.baseDataNum = baseDataNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getDimCount() {
        return dimCount;
    }

    public void setDimCount(int dimCount) {
        this.dimCount = dimCount;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isHideField() {
        return hideField;
    }

    public void setHideField(boolean hideField) {
        this.hideField = hideField;
    }

    /**
     * Named getGroupField rather than isGroupField, unlike isHideField, so callers find this
     * primitive flag under get.
     */
    public boolean getGroupField() {
        return groupField;
    }

    public void setGroupField(boolean groupField) {
        this.groupField = groupField;
    }

    public Map<String, String> getAggregationMap() {
        return aggregationMap;
    }

    /**
     * Replaces the map by reference; passing null undoes the empty default.
     */
    public void setAggregationMap(Map<String, String> aggregationMap) {
        this.aggregationMap = aggregationMap;
    }

    public List<PreIndexBo> getRefPreIndexes() {
        return refPreIndexes;
    }

    /**
     * Replaces the list by reference; passing null makes getRefPreIndexes return null instead of
     * an empty list.
     */
    public void setRefPreIndexes(List<PreIndexBo> refPreIndexes) {
        this.refPreIndexes = refPreIndexes;
    }
}

package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * A report's display scheme setting: the row, column and index fields users may choose from.
 */
public class DisplaySchemeInfo {

    private Long id;

    private List<String> selectedRowField = new ArrayList<>();

    /**
     * A LinkedHashSet, unlike the row and index lists: it keeps the columns in the order chosen
     * and drops duplicates.
     */
    private Set<String> selectedColField = new LinkedHashSet<>();

    private List<String> selectedIdxField = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<String> getSelectedRowField() {
        return selectedRowField;
    }

    public void setSelectedRowField(List<String> selectedRowField) {
        this.selectedRowField = selectedRowField;
    }

    public Set<String> getSelectedColField() {
        return selectedColField;
    }

    public void setSelectedColField(Set<String> selectedColField) {
        this.selectedColField = selectedColField;
    }

    public List<String> getSelectedIdxField() {
        return selectedIdxField;
    }

    public void setSelectedIdxField(List<String> selectedIdxField) {
        this.selectedIdxField = selectedIdxField;
    }

    /**
     * Whether no field is chosen at all.
     */
    @JSONField(serialize = false)
    public boolean isEmpty() {
        // The defaults are empty collections, so a new setting is empty. The setters accept null,
        // after which this throws.
        return selectedRowField.isEmpty() && selectedColField.isEmpty() && selectedIdxField.isEmpty();
    }

    /**
     * The setting as JSON, so two settings compare by their text.
     */
    @Override
    public String toString() {
        // Text comparison depends on order: the same row or index choices in a different order
        // give different text.
        return SerializationUtils.toJsonString(this);
    }
}

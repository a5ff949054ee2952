package kd.hr.hrptmc.business.entity;

import java.util.Map;

/**
 * A node of the cloud, app and menu tree a report is published under: its tree id and parent's,
 * the id, number and name of the cloud, app or menu, its level, the form page a menu is bound to,
 * and the data the node returns when it is chosen.
 */
public class HRBizMenuTreeNode {

    private String treeId;

    private String parentTreeId;

    private String id;

    private String number;

    private String name;

    /**
     * The level is held as text, not as a number.
     */
    private String level;

    private String pageNumber;

    /**
     * The map passed in is kept by reference, so later changes by the caller show through
     * getReturnData.
     */
    private Map<String, Object> returnData;

    /**
     * This leaves every field null until its setter is called.
     */
    public HRBizMenuTreeNode() {
    }

    /**
     * The arguments follow the field order. All are strings except returnData, so swapped
     * arguments still compile.
     */
    public HRBizMenuTreeNode(String treeId, String parentTreeId, String id, String number, String name, String level,
            String pageNumber, Map<String, Object> returnData) {
        this.treeId = treeId;
        this.parentTreeId = parentTreeId;
        this.id = id;
        this.number = number;
        this.name = name;
        this.level = level;
        this.pageNumber = pageNumber;
        this.returnData = returnData;
    }

    public String getTreeId() {
        return treeId;
    }

    public void setTreeId(String treeId) {
        this.treeId = treeId;
    }

    public String getParentTreeId() {
        return parentTreeId;
    }

    public void setParentTreeId(String parentTreeId) {
        this.parentTreeId = parentTreeId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Map<String, Object> getReturnData() {
        return returnData;
    }

    public void setReturnData(Map<String, Object> returnData) {
        this.returnData = returnData;
    }
}

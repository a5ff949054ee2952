/*
 * Models one head cell as a node in a tree: each cell may hold child cells, added through
 * addChildren, and a map of its own styles. Scalar fields come from the constructors or setters.
 * clone walks the tree, so a copy's children are new nodes, while the style map is shared with the
 * original.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.List;
import java.util.Map;

/**
 * A head cell of a report: its code, alias, name, alignment, children and style.
 */
public class ReportHeadRowInfo implements Cloneable {

    private boolean hyperLink;

    public ReportHeadRowInfo() {
    }

    public ReportHeadRowInfo(String code, String codeAlias, String name, String align) {
        this.code = code;
        this.codeAlias = codeAlias;
        this.name = name;
        this.align = align;
    }

    /**
     * Runs the four-argument constructor, then adds the separator prefix; clone goes through this
     * constructor so that the prefix is carried over.
     */
    public ReportHeadRowInfo(String code, String codeAlias, String name, String align, String separatorPrefix) {
        this(code, codeAlias, name, align);
        this.separatorPrefix = separatorPrefix;
    }


    private boolean drilling;

    private String code;
    private String codeAlias;
    private String name;
    private String align;
    private String separatorPrefix;
    private String drillingKey;
    private boolean lock;
    private List<ReportHeadRowInfo> children;
    private Map<String, ReportStyleInfo> rs;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeAlias() {
        return codeAlias;
    }

    public void setCodeAlias(String codeAlias) {
        this.codeAlias = codeAlias;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getSeparatorPrefix() {
        return separatorPrefix;
    }

    public void setSeparatorPrefix(String separatorPrefix) {
        this.separatorPrefix = separatorPrefix;
    }

    public String getDrillingKey() {
        return drillingKey;
    }

    public void setDrillingKey(String drillingKey) {
        this.drillingKey = drillingKey;
    }

    public boolean getLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public List<ReportHeadRowInfo> getChildren() {
        return children;
    }

    public void setChildren(List<ReportHeadRowInfo> children) {
        this.children = children;
    }

    public Map<String, ReportStyleInfo> getRs() {
        return rs;
    }

    public void setRs(Map<String, ReportStyleInfo> rs) {
        this.rs = rs;
    }

    public boolean getDrilling() {
        return drilling;
    }

    public void setDrilling(boolean drilling) {
        this.drilling = drilling;
    }

    /**
     * Creates the child list on the first add, so children stays null for a leaf cell until
     * something is added.
     */
    public void addChildren(ReportHeadRowInfo child) {
        if (children == null) {
            children = new java.util.ArrayList<>();
        }
        children.add(child);
    }

    /**
     * False both for a null and for an empty children list, so callers need no null check of their
     * own.
     */
    public boolean getHasChildren() {
        return children != null && !children.isEmpty();
    }

    /**
     * A copy of the head and, copied the same way, its children.
     */
    @Override
    public ReportHeadRowInfo clone() {
        // Builds a fresh node rather than calling super.clone, so the copy gets its own children
        // list instead of sharing the original's.
        ReportHeadRowInfo copy = new ReportHeadRowInfo(code, codeAlias, name, align, separatorPrefix);
        copy.setDrillingKey(drillingKey);
        copy.setLock(lock);
        copy.setDrilling(drilling);
        copy.setHyperLink(hyperLink);
        // The style map is passed by reference, not copied: a change to a style entry made through
        // the copy also shows in the original.
        copy.setRs(rs);
        // Each child is cloned in turn, so the whole subtree is copied depth first; an original
        // with an empty children list gives a copy whose children is null, since addChildren is
        // never called.
        if (children != null) {
            children.forEach(child -> copy.addChildren(child.clone()));
        }
        return copy;
    }

    public boolean getHyperLink() {
        return hyperLink;
    }

    public void setHyperLink(boolean hyperLink) {
        this.hyperLink = hyperLink;
    }
}

// Stand-in for the host's kd.bos.entity.devportal.AppMenuElement: a menu of an app's metadata.
package kd.bos.entity.devportal;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A menu: its id, number, name, parent (the app or another menu), whether it shows ("true"/"1")
 * and the form it opens, if any.
 */
public class AppMenuElement {
    private String id;
    private String number;
    private LocaleString name;
    private String parentId;
    private String visible;
    private String formNumber;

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

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getFormNumber() {
        return formNumber;
    }

    public void setFormNumber(String formNumber) {
        this.formNumber = formNumber;
    }
}

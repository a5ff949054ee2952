// Stand-in for the host's kd.bos.metadata.form.ControlAp: the design of a control on a form.
package kd.bos.metadata.form;

import kd.bos.dataentity.entity.LocaleString;
import java.util.LinkedHashMap;
import java.util.Map;
import kd.bos.form.control.Control;

public abstract class ControlAp<T extends ControlAp<?>> {
    private String id;
    private String key;
    private LocaleString name;
    private Style style;
    private LocaleString width;
    private LocaleString height;
    private String backColor;
    private boolean fireUpdEvt;
    private boolean showTitle;
    private int grow;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
        if (id == null) {
            id = key;
        }
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public LocaleString getWidth() {
        return width;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public LocaleString getHeight() {
        return height;
    }

    public void setHeight(LocaleString height) {
        this.height = height;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public boolean getFireUpdEvt() {
        return fireUpdEvt;
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        this.fireUpdEvt = fireUpdEvt;
    }

    public boolean getShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public int getGrow() {
        return grow;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    /**
     * The control's design as the client takes it: its key, type, name and what the subclass adds.
     */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", id);
        control.put("key", key);
        control.put("type", getClass().getSimpleName());
        if (name != null) {
            control.put("name", name.getLocaleValue());
        }
        return control;
    }

    /**
     * The runtime control this design makes on a form.
     */
    public Control buildRuntimeControl() {
        Control control = new Control();
        control.setKey(key);
        return control;
    }
}

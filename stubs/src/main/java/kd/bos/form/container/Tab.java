// Stand-in for the host's kd.bos.form.container.Tab: a control of tab pages.
package kd.bos.form.container;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.control.Control;

/**
 * Shows the tab pages a plug-in adds, one of them active.
 */
public class Tab extends Control {
    public void addControls(List<Control> pages) {
        record("pages " + pages.stream().map(Control::getKey).collect(Collectors.toList()));
    }

    public void activeTab(String key) {
        recordChange("active", key, "active " + key);
    }
}

// Stand-in for the host's kd.bos.form.container.Tab: a tab container.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.control.Control;
import standin.FormView;

/**
 * Tab pages in the order the form definition lists them under "items"; the first is current
 * until another is activated.
 */
public class Tab extends Control {
    private String currentTab;

    public List<Control> getItems() {
        List<Control> items = new ArrayList<>();
        for (String key : ((FormView) getView()).items(getKey())) {
            Control item = new Control();
            item.setKey(key);
            item.setView(getView());
            items.add(item);
        }
        return items;
    }

    public String getCurrentTab() {
        if (currentTab == null) {
            List<String> keys = ((FormView) getView()).items(getKey());
            return keys.isEmpty() ? null : keys.get(0);
        }
        return currentTab;
    }

    public void addControls(List<Control> pages) {
        record("pages " + pages.stream().map(Control::getKey).collect(Collectors.toList()));
    }

    public void activeTab(String key) {
        currentTab = key;
        recordChange("active", key, "active " + key);
    }

    @Override
    public void input(String value) {
        activeTab(value);
    }
}

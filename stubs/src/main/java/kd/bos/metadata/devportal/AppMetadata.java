// Stand-in for the host's kd.bos.metadata.devportal.AppMetadata: an app's design metadata.
package kd.bos.metadata.devportal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.devportal.AppMenuElement;

/**
 * An app's menus.
 */
public class AppMetadata {
    private final List<AppMenuElement> appMenus = new ArrayList<>();

    public List<AppMenuElement> getAppMenus() {
        return appMenus;
    }

    /**
     * The menus by id.
     */
    public Map<String, AppMenuElement> getMapMenus() {
        Map<String, AppMenuElement> menus = new LinkedHashMap<>();
        appMenus.forEach(menu -> menus.put(menu.getId(), menu));
        return menus;
    }
}

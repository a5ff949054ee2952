// Stand-in for the host's kd.bos.entity.AppMetadataCache: the running apps' menus.
package kd.bos.entity;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import standin.Store;

/**
 * Reads the runtime menus of an app from the host's menu records (bos_devportal_appmenu).
 */
public final class AppMetadataCache {
    private AppMetadataCache() {
    }

    public static List<AppMenuInfo> getAppMenusInfoByAppId(String appId) {
        return Store.get().query("bos_devportal_appmenu", new QFilter[]{new QFilter("app", "=", appId)}).stream()
                .map(menu -> new AppMenuInfo(menu.getString("id"), menu.getString("parentid")))
                .collect(Collectors.toList());
    }
}

// Stand-in for the host's kd.bos.servicehelper.devportal.BizAppServiceHelp: the developer portal's apps.
package kd.bos.servicehelper.devportal;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Store;

/**
 * Reads the host's apps (bos_devportal_bizapp) and their menus (bos_devportal_appmenu).
 */
public final class BizAppServiceHelp {
    private BizAppServiceHelp() {
    }

    /**
     * The apps of a cloud as the main console lists them, in sequence: each a JSON object with id,
     * number and name.
     */
    public static List<String> getRuntimeMainConsoleInfoByCloudId(String cloudId) {
        DynamicObject[] apps = new HRBaseServiceHelper("bos_devportal_bizapp").query("id,number,name,sequence",
                new QFilter[]{new QFilter("bizcloud", "=", cloudId)}, "sequence");
        return Arrays.stream(apps).map(app -> {
            JSONObject info = new JSONObject(true);
            info.put("id", app.getString("id"));
            info.put("number", app.getString("number"));
            info.put("name", app.getString("name"));
            return info.toJSONString();
        }).collect(Collectors.toList());
    }

    /**
     * The app's metadata with its menus; null when there is no such app.
     */
    public static AppMetadata getAppMetaByID(String appId) {
        if (Store.get().find("bos_devportal_bizapp", appId) == null) {
            return null;
        }
        AppMetadata metadata = new AppMetadata();
        for (DynamicObject menuDy : Store.get().query("bos_devportal_appmenu", new QFilter[]{new QFilter("app", "=", appId)})) {
            AppMenuElement menu = new AppMenuElement();
            menu.setId(menuDy.getString("id"));
            menu.setNumber(menuDy.getString("number"));
            menu.setName(new LocaleString(menuDy.getString("name")));
            menu.setParentId(menuDy.getString("parentid"));
            menu.setVisible(menuDy.getString("visible"));
            menu.setFormNumber(menuDy.getString("formnumber"));
            metadata.getAppMenus().add(menu);
        }
        return metadata;
    }

    /**
     * The app a form is published in, from its form metadata; null when there is none.
     */
    public static String getAppIdByFormNum(String formNumber) {
        DynamicObject[] metas = new HRBaseServiceHelper("bos_formmeta").query("bizappid",
                new QFilter[]{new QFilter("number", "=", formNumber)});
        return metas.length == 0 ? null : metas[0].getString("bizappid");
    }
}

// Stand-in for the host's kd.bos.servicehelper.parameter.SystemParamServiceHelper.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import standin.Store;

/**
 * Reads an app's parameters from the host's records (bos_appparam: app id, org, parameters as a
 * JSON object), and whether users see stack traces (the system property standin.stacktrace).
 */
public final class SystemParamServiceHelper {
    private SystemParamServiceHelper() {
    }

    /**
     * The app's parameters for the org; empty when none are kept.
     */
    public static Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
        Map<String, Object> parameters = new HashMap<>();
        for (DynamicObject record : Store.get().query("bos_appparam", new QFilter[]{
                new QFilter("appid", "=", appParam.getAppId()), new QFilter("org", "=", appParam.getOrgId())})) {
            parameters.putAll(JSON.parseObject(record.getString("params")));
        }
        return parameters;
    }

    public static boolean isShowStackTrace() {
        return Boolean.getBoolean("standin.stacktrace");
    }
}

// Stand-in for the host's kd.bos.metadata.dao.MetadataDao: reads the designer metadata of forms.
package kd.bos.metadata.dao;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class MetadataDao {
    private MetadataDao() {
    }

    /**
     * The designer metadata of the form metadata record of that id: its entity's permission
     * dimension names the app the form is published in.
     */
    public static Map<String, Object> loadDesignerMetadata(String metaId) {
        List<DynamicObject> metas = Store.get().query("bos_formmeta", new QFilter[]{new QFilter("id", "=", metaId)});
        String appId = metas.isEmpty() ? null : metas.get(0).getString("bizappid");
        Map<String, Object> permission = new LinkedHashMap<>();
        permission.put("PublishApps", JSON.toJSONString(appId == null ? Collections.emptyList() : Collections.singletonList(appId)));
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("PermissionDimension", permission);
        Map<String, Object> entityMeta = new LinkedHashMap<>();
        entityMeta.put("Items", Collections.singletonList(item));
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("entitymeta", entityMeta);
        return content;
    }
}

package kd.hr.hrptmc.business.center.query;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.es.SearchServer;
import kd.hr.hrptmc.common.model.center.EsQueryInfo;

/**
 * Reads a report's source rows from its value index on the search server.
 */
public class EsQueryService {

    /**
     * The indexed rows that meet the converted search request, keyed by field alias.
     */
    public static List<Map<String, Object>> queryRows(EsQueryInfo esQueryInfo) {
        // The saved request is JSON text, parsed again on every call, so a malformed request fails
        // here rather than when it is stored.
        return SearchServer.get().search(esQueryInfo.getIndexId(), JSON.parseObject(esQueryInfo.getRequest()));
    }
}

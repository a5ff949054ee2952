/*
 * Caches report pages by report id and batch number, each batch stored as JSON that holds the
 * column names, the type names and the row values. Every batch key written is appended to one
 * comma-joined registry entry. clearCache walks that entry, so it can drop every batch without
 * knowing how many exist. Keys carry only the report id and batch number, so a batch stays valid
 * until clearCache runs. The class also stores, under two fixed keys, per-page sort values and
 * after-keys as JSON. It returns them as maps keyed by page number.
 */
package kd.hr.hrptmc.business.repcalculate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.form.IPageCache;
import kd.hr.hrptmc.business.repcalculate.model.RepQueryConfigBo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * Keeps a report's computed rows in the page cache, in batches of the configured size, so the
 * next page reads them instead of computing again: the first page of a batch computes the batch
 * and caches it.
 */
public class RepQueryCacheService {
    /**
     * Candidates for a cached type name; a name matching none of them is read back as AnyType.
     */
    private static final List<DataType> TYPES = Arrays.asList(DataType.StringType, DataType.IntegerType,
            DataType.LongType, DataType.BigDecimalType, DataType.BooleanType, DataType.DateType, DataType.AnyType);

    /**
     * Comma-joined list of every batch key written, read by clearCache.
     */
    private static final String KEYS = "repQueryCache_keys";
    private static final String OBJ_SORT_VALUE = "esObjSortValueMap";
    private static final String AFTER_KEY = "esAfterKeyMap";

    private final RepQueryConfigBo repQueryConfigBo;
    private final IPageCache pageCache;
    private final RepCalculateService repCalculateService;

    public RepQueryCacheService(RepQueryConfigBo repQueryConfigBo, ReportCalculateInfo calculateInfo, IPageCache pageCache) {
        this.repQueryConfigBo = repQueryConfigBo;
        this.pageCache = pageCache;
        this.repCalculateService = new RepCalculateService(calculateInfo);
    }

    public RepCalculateService getRepCalculateService() {
        return repCalculateService;
    }

    /**
     * The rows from start on, at most limit of them, read from the cached batch that holds start and the batches after it.
     */
    public DataSet calculateFromCache(int start, int limit) {
        // A batch is never smaller than a page. For example, with cacheSize 100, limit 20 and
        // start 230, batchSize is 100 and batch is 2, holding rows 200 to 299.
        int batchSize = Math.max(repQueryConfigBo.getCacheSize(), limit);
        int batch = start / batchSize;
        List<Object[]> page = new ArrayList<>();
        RowMeta rowMeta;
        while (true) {
            String key = "repQueryCache_" + repCalculateService.getCalculateInfo().getReportId() + "_" + batch;
            String cached = pageCache.get(key);
            if (cached == null) {
                // The service computes the whole table on each call and slices out this batch; the
                // try block closes the DataSet once it is serialized.
                try (DataSet dataSet = repCalculateService.calculate(batch * batchSize, batchSize)) {
                    cached = toJson(dataSet).toJSONString();
                }
                pageCache.put(key, cached);
                String keys = pageCache.get(KEYS);
                // Registers the key so clearCache can remove it later.
                pageCache.put(KEYS, keys == null ? key : keys + "," + key);
            }
            JSONObject batchJson = JSON.parseObject(cached);
            List<String> names = batchJson.getJSONArray("names").toJavaList(String.class);
            List<String> types = batchJson.getJSONArray("types").toJavaList(String.class);
            rowMeta = new RowMeta(names.toArray(new String[0]), types.stream().map(type -> TYPES.stream()
                    .filter(dataType -> dataType.toString().equals(type)).findFirst().orElse(DataType.AnyType))
                    .toArray(DataType[]::new));
            List<Object[]> rows = batchJson.getJSONArray("rows").stream()
                    .map(row -> ((List<?>) row).toArray()).collect(Collectors.toList());
            for (Object[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    // fastjson writes a Date as a number of milliseconds by default, so date
                    // columns are turned back into Date objects here.
                    if (DataType.DateType.equals(rowMeta.getDataType(i)) && row[i] instanceof Number) {
                        row[i] = new Date(((Number) row[i]).longValue());
                    }
                }
            }
            // The offset inside this batch is 230 - 200 = 30 in the example. On a following batch
            // it is negative and clamps to 0. It never goes past the batch's size.
            int from = Math.min(Math.max(start - batch * batchSize, 0), rows.size());
            // Takes only as many rows as the page still lacks; in the example, rows 230 to 249.
            page.addAll(rows.subList(from, Math.min(rows.size(), from + limit - page.size())));
            // A batch shorter than batchSize is the table's last, so no later batch can add rows.
            if (page.size() >= limit || rows.size() < batchSize) {
                break;
            }
            batch++;
        }
        // The metadata is that of the last batch read; every batch of one report is assumed to
        // share it.
        return Algo.createDataSet(page, rowMeta);
    }

    /**
     * Drops the page's cached batches and its paging positions: the next query computes again.
     */
    public static void clearCache(IPageCache pageCache) {
        String keys = pageCache.get(KEYS);
        if (keys != null) {
            for (String key : keys.split(",")) {
                pageCache.remove(key);
            }
            pageCache.remove(KEYS);
        }
        // The paging positions are dropped with the batches, so the next query starts from its
        // first page.
        removeEsPageCache(pageCache);
    }

    /**
     * Keeps the paging positions a query returned (each page's last sort values and after-keys)
     * for the next pages' queries.
     */
    public static void setEsPageCache(IPageCache pageCache, Map<Integer, Object[]> objSortValueMap,
            Map<Integer, Map<String, Object>> afterKeyMap) {
        // A null map keeps whatever was stored before.
        if (objSortValueMap != null) {
            pageCache.put(OBJ_SORT_VALUE, JSON.toJSONString(objSortValueMap));
        }
        if (afterKeyMap != null) {
            pageCache.put(AFTER_KEY, JSON.toJSONString(afterKeyMap));
        }
    }

    public static void removeEsPageCache(IPageCache pageCache) {
        pageCache.remove(OBJ_SORT_VALUE);
        pageCache.remove(AFTER_KEY);
    }

    /**
     * Each page's last sort values, as kept by setEsPageCache; empty when none are kept.
     */
    public static Map<Integer, Object[]> getObjSortValueMap(IPageCache pageCache) {
        Map<Integer, Object[]> map = new LinkedHashMap<>();
        String json = pageCache.get(OBJ_SORT_VALUE);
        if (json != null) {
            // JSON object keys are strings, so page numbers are parsed back into Integers.
            JSON.parseObject(json).forEach((page, values) -> map.put(Integer.valueOf(page), ((List<?>) values).toArray()));
        }
        return map;
    }

    /**
     * Each page's after-keys, as kept by setEsPageCache; empty when none are kept.
     */
    public static Map<Integer, Map<String, Object>> getAfterKeyMap(IPageCache pageCache) {
        Map<Integer, Map<String, Object>> map = new LinkedHashMap<>();
        String json = pageCache.get(AFTER_KEY);
        if (json != null) {
            JSON.parseObject(json).forEach((page, keys) -> map.put(Integer.valueOf(page), ((JSONObject) keys).getInnerMap()));
        }
        return map;
    }

    private static JSONObject toJson(DataSet dataSet) {
        RowMeta rowMeta = dataSet.getRowMeta();
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("names", rowMeta.getFieldNames());
        List<String> types = new ArrayList<>();
        for (int i = 0; i < rowMeta.getFieldCount(); i++) {
            // Stored as the DataType's string form, which TYPES is matched against on reading.
            types.add(rowMeta.getDataType(i).toString());
        }
        json.put("types", types);
        List<Object[]> rows = new ArrayList<>();
        for (Row row : dataSet) {
            Object[] values = new Object[rowMeta.getFieldCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(i);
            }
            rows.add(values);
        }
        json.put("rows", rows);
        return new JSONObject(json);
    }
}

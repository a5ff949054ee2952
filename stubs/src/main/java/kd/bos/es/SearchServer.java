// Stand-in for the host's search server client: the value indexes of published reports, kept in memory.
package kd.bos.es;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Holds each index's documents (flat rows keyed by field alias) by the version time of the snapshot
 * the report center indexed, and answers a search request: {"version": millis or absent for the
 * latest, "_source": [fields], "query": a bool/term/terms/range/wildcard/exists/match_all/match_none
 * query}. A request reads the newest snapshot at or before its version.
 */
public final class SearchServer {
    private static final SearchServer INSTANCE = new SearchServer();
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");

    private final Map<String, TreeMap<Long, List<Map<String, Object>>>> indexes = new ConcurrentHashMap<>();

    private SearchServer() {
    }

    public static SearchServer get() {
        return INSTANCE;
    }

    /**
     * Indexes snapshots given as index id to version time (a date text) to documents, replacing a
     * snapshot of the same version; answers how many documents were indexed.
     */
    public int load(JSONObject snapshots) {
        int count = 0;
        for (String indexId : snapshots.keySet()) {
            JSONObject versions = snapshots.getJSONObject(indexId);
            for (String version : versions.keySet()) {
                List<Map<String, Object>> docs = new ArrayList<>();
                versions.getJSONArray(version).forEach(doc -> docs.add(new LinkedHashMap<>((JSONObject) doc)));
                indexes.computeIfAbsent(indexId, id -> new TreeMap<>()).put(millis(version), docs);
                count += docs.size();
            }
        }
        return count;
    }

    /**
     * The documents of the index that meet the request's query, with only its source fields.
     */
    public List<Map<String, Object>> search(String indexId, JSONObject request) {
        TreeMap<Long, List<Map<String, Object>>> versions = indexes.get(indexId);
        if (versions == null) {
            throw new IllegalArgumentException("no such index: " + indexId);
        }
        Long version = request.getLong("version");
        Map.Entry<Long, List<Map<String, Object>>> snapshot = version == null ? versions.lastEntry() : versions.floorEntry(version);
        List<Map<String, Object>> hits = new ArrayList<>();
        if (snapshot == null) {
            return hits;
        }
        JSONArray source = request.getJSONArray("_source");
        for (Map<String, Object> doc : snapshot.getValue()) {
            if (request.getJSONObject("query") == null || matches(request.getJSONObject("query"), doc)) {
                Map<String, Object> hit = new LinkedHashMap<>();
                if (source == null) {
                    hit.putAll(doc);
                } else {
                    source.forEach(field -> hit.put((String) field, doc.get(field)));
                }
                hits.add(hit);
            }
        }
        return hits;
    }

    private static boolean matches(JSONObject query, Map<String, Object> doc) {
        String kind = query.keySet().iterator().next();
        JSONObject body = query.getJSONObject(kind);
        switch (kind) {
            case "match_all":
                return true;
            case "match_none":
                return false;
            case "bool":
                // Whenever should is given, at least one of its clauses must match, even beside
                // must, and filter is never read; Elasticsearch makes should optional next to must
                // or filter and applies filter clauses.
                return all(body.getJSONArray("must"), doc, true) && all(body.getJSONArray("must_not"), doc, false)
                        && (body.getJSONArray("should") == null || body.getJSONArray("should").stream()
                        .anyMatch(clause -> matches((JSONObject) clause, doc)));
            case "exists":
                Object value = doc.get(body.getString("field"));
                // An empty string counts as missing here, unlike Elasticsearch, whose exists query
                // counts "" as a value.
                return value != null && !"".equals(value);
            default:
                String field = body.keySet().iterator().next();
                return matches(kind, body.get(field), doc.get(field));
        }
    }

    private static boolean all(JSONArray clauses, Map<String, Object> doc, boolean expected) {
        return clauses == null || clauses.stream().allMatch(clause -> matches((JSONObject) clause, doc) == expected);
    }

    private static boolean matches(String kind, Object condition, Object value) {
        switch (kind) {
            case "term":
                return same(value, condition);
            case "terms":
                return ((JSONArray) condition).stream().anyMatch(term -> same(value, term));
            case "wildcard":
                // Only ? and * are rewritten before the text is used as a Java regular expression,
                // so characters such as . or + keep their regex meaning, where Elasticsearch's
                // wildcard matches them literally.
                return value != null && String.valueOf(value).matches(String.valueOf(condition).replace("?", ".").replace("*", ".*"));
            case "range":
                JSONObject range = (JSONObject) condition;
                return value != null && range.keySet().stream().allMatch(op -> {
                    int compared = compare(value, range.get(op));
                    // Any key but gt, gte and lt is compared as lte here, so options Elasticsearch
                    // accepts in a range, such as format or boost, become bounds.
                    return "gt".equals(op) ? compared > 0 : "gte".equals(op) ? compared >= 0 : "lt".equals(op) ? compared < 0 : compared <= 0;
                });
            default:
                throw new IllegalArgumentException("unknown query " + kind);
        }
    }

    private static boolean same(Object value, Object term) {
        return value != null && term != null && compare(value, term) == 0;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object value, Object term) {
        Object left = comparable(value);
        Object right = comparable(term);
        if (left instanceof BigDecimal && right instanceof BigDecimal) {
            return ((BigDecimal) left).compareTo((BigDecimal) right);
        }
        return Objects.toString(value).compareTo(Objects.toString(term));
    }

    private static Object comparable(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        String text = String.valueOf(value);
        if (DATE.matcher(text).matches()) {
            return BigDecimal.valueOf(millis(text));
        }
        return text.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(text) : text;
    }

    private static long millis(String date) {
        try {
            return new SimpleDateFormat(date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a version time: " + date, e);
        }
    }
}

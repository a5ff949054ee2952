package kd.hr.hrptmc.business.repcalculate.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Times the steps of a calculation: each logged step records the milliseconds since the last
 * start.
 */
public class CostTimeHelper {
    private final Map<String, Long> costTimeMap = new LinkedHashMap<>();
    /**
     * The clock starts at construction, so a step logged before any nestedStart is measured from
     * when the helper was made.
     */
    private long start = System.currentTimeMillis();

    public void nestedStart() {
        start = System.currentTimeMillis();
    }

    public void logCost(String key, String step) {
        // Logging does not restart the clock, so successive steps after one nestedStart are
        // cumulative. A repeated key overwrites its time but keeps its first place in the order.
        costTimeMap.put(key, System.currentTimeMillis() - start);
    }

    public Map<String, Long> getCostTimeMap() {
        return costTimeMap;
    }
}

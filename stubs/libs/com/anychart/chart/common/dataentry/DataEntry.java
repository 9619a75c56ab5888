// Stand-in for the AnyChart Android library (not served by the registry): only what this app calls.
package com.anychart.chart.common.dataentry;

import java.util.HashMap;
import java.util.Map;

/** One data point: named fields, readable back with getValue. */
public class DataEntry {
    private final Map<String, Object> values = new HashMap<>();

    public Object getValue(String key) {
        return values.get(key);
    }

    protected void setValue(String key, Object value) {
        values.put(key, value);
    }
}

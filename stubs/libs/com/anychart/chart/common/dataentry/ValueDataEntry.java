// Stand-in for the AnyChart Android library (not served by the registry): only what this app calls.
package com.anychart.chart.common.dataentry;

/** A point with the fields "x" and "value". */
public class ValueDataEntry extends DataEntry {
    public ValueDataEntry(String x, Number value) {
        setValue("x", x);
        setValue("value", value);
    }
}

// Stand-in for the AnyChart Android library (not served by the registry): only what this app calls.
package com.anychart.data;

import com.anychart.chart.common.dataentry.DataEntry;

import java.util.ArrayList;
import java.util.List;

/** Keeps the last data it was given, readable back with getData. */
public class Set {
    private List<DataEntry> data = new ArrayList<>();

    public static Set instantiate() {
        return new Set();
    }

    public void data(List<DataEntry> data) {
        this.data = new ArrayList<>(data);
    }

    public List<DataEntry> getData() {
        return data;
    }

    /**
     * Ignores the mapping string; the result is not tied to this Set.
     */
    public Mapping mapAs(String mapping) {
        return new Mapping();
    }
}

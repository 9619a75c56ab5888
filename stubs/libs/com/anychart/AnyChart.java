// Stand-in for the AnyChart Android library (not served by the registry): only what this app calls.
package com.anychart;

import com.anychart.charts.Cartesian;

public class AnyChart {
    public static Cartesian line() {
        return new Cartesian();
    }
}

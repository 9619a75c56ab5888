// Stand-in for the AnyChart Android library (not served by the registry): only what this app calls.
package com.anychart.core.cartesian.series;

import com.anychart.core.ChartPart;

/**
 * The name is dropped; hovered and tooltip return fresh parts.
 */
public class Line {
    public void name(String name) {
    }

    public ChartPart hovered() {
        return new ChartPart();
    }

    public ChartPart tooltip() {
        return new ChartPart();
    }
}

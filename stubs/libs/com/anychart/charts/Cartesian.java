// Stand-in for the AnyChart Android library (not served by the registry): only what this app calls.
package com.anychart.charts;

import com.anychart.core.ChartPart;
import com.anychart.core.cartesian.series.Line;
import com.anychart.data.Mapping;

/**
 * Settings are discarded and each getter returns a fresh ChartPart that keeps nothing.
 */
public class Cartesian {
    public void animation(boolean enabled) {
    }

    public void padding(double top, double right, double bottom, double left) {
    }

    public ChartPart crosshair() {
        return new ChartPart();
    }

    public ChartPart tooltip() {
        return new ChartPart();
    }

    public ChartPart yAxis(int index) {
        return new ChartPart();
    }

    public ChartPart xAxis(int index) {
        return new ChartPart();
    }

    public ChartPart legend() {
        return new ChartPart();
    }

    public Line line(Mapping mapping) {
        return new Line();
    }
}

// Stand-in for the AnyChart Android library (not served by the registry): only what this app calls.
package com.anychart.core;

import com.anychart.enums.Anchor;
import com.anychart.enums.MarkerType;
import com.anychart.enums.TooltipPositionMode;
import com.anychart.graphics.vector.Stroke;

/** Any part of a chart (crosshair, tooltip, axis, legend, markers): takes each setting and returns itself. */
public class ChartPart {
    /**
     * Every setter discards its arguments; the library has separate classes for the crosshair,
     * tooltip, axes and legend instead of this one type.
     */
    public ChartPart enabled(boolean enabled) {
        return this;
    }

    public ChartPart yLabel(boolean enabled) {
        return this;
    }

    public ChartPart yStroke(Stroke stroke, Object thickness, Object dash, String lineJoin, String lineCap) {
        return this;
    }

    public ChartPart positionMode(TooltipPositionMode mode) {
        return this;
    }

    public ChartPart title(String title) {
        return this;
    }

    public ChartPart labels() {
        return this;
    }

    public ChartPart padding(double top, double right, double bottom, double left) {
        return this;
    }

    public ChartPart fontSize(double size) {
        return this;
    }

    public ChartPart markers() {
        return this;
    }

    public ChartPart type(MarkerType type) {
        return this;
    }

    public ChartPart size(double size) {
        return this;
    }

    public ChartPart position(String position) {
        return this;
    }

    public ChartPart anchor(Anchor anchor) {
        return this;
    }

    public ChartPart offsetX(double offset) {
        return this;
    }

    public ChartPart offsetY(double offset) {
        return this;
    }
}

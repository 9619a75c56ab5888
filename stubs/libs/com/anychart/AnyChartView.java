// Stand-in for the AnyChart Android library (not served by the registry): only what this app calls.
package com.anychart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.anychart.charts.Cartesian;

/** Draws nothing; it only takes the chart. */
public class AnyChartView extends View {
    public AnyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The chart is dropped; the library's view renders it in a WebView.
     */
    public void setChart(Cartesian chart) {
    }
}

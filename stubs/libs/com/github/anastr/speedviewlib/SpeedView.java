// Stand-in for the SpeedView library (not served by the registry): only what this app calls.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A gauge shown as text: the speed and the unit. */
public class SpeedView extends TextView {
    private float speed;
    private float minSpeed;
    private float maxSpeed = 100;
    private String unit = "";

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set at once and unclamped; the library animates and clamps to min and max.
     */
    public void speedTo(float speed) {
        this.speed = speed;
        show();
    }

    public void setMinMaxSpeed(float minSpeed, float maxSpeed) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
    }

    public void setUnit(String unit) {
        this.unit = unit;
        show();
    }

    public float getSpeed() {
        return speed;
    }

    public String getUnit() {
        return unit;
    }

    public float getMinSpeed() {
        return minSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    private void show() {
        setText(speed + " " + unit);
    }
}

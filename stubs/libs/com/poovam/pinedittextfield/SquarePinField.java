// Stand-in for the PinEditTextField library (not served by the registry): only what this app calls.
package com.poovam.pinedittextfield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** A plain text field for the pin. */
public class SquarePinField extends EditText {
    /**
     * No per-digit boxes, unlike the library's field.
     */
    public SquarePinField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

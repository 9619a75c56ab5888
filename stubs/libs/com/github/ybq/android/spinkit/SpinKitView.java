// Stand-in for the SpinKit library (not served by the registry): only what this app calls.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A plain progress spinner. */
public class SpinKitView extends ProgressBar {
    /**
     * No SpinKit styles or animated sprites, unlike the library.
     */
    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

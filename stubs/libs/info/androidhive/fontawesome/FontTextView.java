// Stand-in for the androidhive Font Awesome library (not served by the registry): only what this app calls.
package info.androidhive.fontawesome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A plain TextView (no icon font). */
public class FontTextView extends TextView {
    /**
     * No Font Awesome typeface is set, unlike the library's view.
     */
    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

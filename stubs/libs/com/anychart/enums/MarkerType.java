// Stand-in for the AnyChart Android library (not served by the registry): only what this app calls.
package com.anychart.enums;

/**
 * Only CIRCLE; the library has many more marker shapes.
 */
public enum MarkerType {
    CIRCLE
}

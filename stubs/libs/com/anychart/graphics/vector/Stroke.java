// Stand-in for the AnyChart Android library (not served by the registry): only what this app calls.
package com.anychart.graphics.vector;

public class Stroke {
}

// Stand-in for the Fast Android Networking library (not served by the registry): only what this app calls.
package com.androidnetworking.common;

/**
 * Only MEDIUM; the library also has LOW, HIGH and IMMEDIATE.
 */
public enum Priority {
    MEDIUM
}

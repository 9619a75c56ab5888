// Stand-in for the Jackson parser of Fast Android Networking (not served by the registry): only what this app calls.
package com.jacksonandroidnetworking;

/** Only passed to AndroidNetworking.setParserFactory; the app reads every answer as a String. */
public class JacksonParserFactory {
}

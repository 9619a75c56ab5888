/*
 * Carries one scanned hotspot's SSID, its capabilities text and whether the phone is joined to it.
 * Each value is set after construction through its setter.
 */
package com.lansavel.smartee.models;

/**
 * A device hotspot found by a Wi-Fi scan, and whether the phone is on it.
 */
public class WifiNetwork {
    private String ssid;
    private String capabilities;
    private boolean connected;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public boolean getConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}

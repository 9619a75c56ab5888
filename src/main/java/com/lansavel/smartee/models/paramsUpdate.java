/*
 * Built through its two setters, mac and firm_ver, and holds nothing else.
 */
package com.lansavel.smartee.models;

/**
 * Body of get_update: the device's MAC and its current firmware version.
 */
public class paramsUpdate {
    private String mac;
    private String firm_ver;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setFirm_ver(String firm_ver) {
        this.firm_ver = firm_ver;
    }
}

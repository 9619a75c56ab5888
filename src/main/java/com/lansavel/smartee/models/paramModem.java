/*
 * Holds the SSID and password of a modem as a plain bean; both fields stay null until their
 * setters are called.
 */
package com.lansavel.smartee.models;

public class paramModem {
    private String modem_ssid;
    private String modem_pass;

    public String getModem_ssid() {
        return modem_ssid;
    }

    public void setModem_ssid(String modem_ssid) {
        this.modem_ssid = modem_ssid;
    }

    public String getModem_pass() {
        return modem_pass;
    }

    public void setModem_pass(String modem_pass) {
        this.modem_pass = modem_pass;
    }
}

/*
 * Holds one socket row's name and status. The name is fixed once built, and only the status can
 * change, through setStatus.
 */
package com.lansavel.smartee.models;

/**
 * One socket row of the socket screen: its name and its status "on"/"off".
 */
public class DeviceInfo {
    private String name;
    private String status;

    public DeviceInfo(String name, String status) {
        this.name = name;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

/*
 * Holds one alarm row as built from the server's answer. Only id and date have getters; isActive
 * and is_daily are read straight from the fields within this package.
 */
package com.lansavel.smartee.Adapter;

/**
 * One alarm of a device: its id, its date and time as the server sends them, whether it switches
 * the device on, and is_daily ("0" when it does not repeat).
 */
public class ListAlarm_Model {

    private String id;
    private String date;
    boolean isActive;
    String is_daily;

    public ListAlarm_Model(String id, String date, boolean isActive, String is_daily) {
        this.id = id;
        this.date = date;
        this.isActive = isActive;
        this.is_daily = is_daily;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }
}

/*
 * One socket timer, with hour and min as numbers and daily, action and active as text. socket
 * reads lists of this type and socket2 takes them, so a list read from one can be handed to the
 * other unchanged.
 */
package com.lansavel.smartee.models;

/**
 * One timer of a socket, as get_state sends it and change_state takes it back.
 */
public class schedule {
    private int hour;
    private int min;
    private String daily;
    private String action;
    private String active;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public String getDaily() {
        return daily;
    }

    public void setDaily(String daily) {
        this.daily = daily;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }
}

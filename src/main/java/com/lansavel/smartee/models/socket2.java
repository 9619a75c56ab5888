/*
 * A socket as sent to the device. It takes a state and a timer list through setters, and
 * getSchedule returns the list that was last set.
 */
package com.lansavel.smartee.models;

import java.util.ArrayList;

/**
 * One socket in a change_state request: the timers to keep and, when switched, the new state.
 */
public class socket2 {
    private String state;
    private ArrayList<schedule> schedule;

    public void setState(String state) {
        this.state = state;
    }

    public ArrayList<schedule> getSchedule() {
        return schedule;
    }

    public void setSchedule(ArrayList<schedule> schedule) {
        this.schedule = schedule;
    }
}

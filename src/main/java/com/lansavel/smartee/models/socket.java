/*
 * A socket as read from the device. It has getters only, and its timer list uses the same schedule
 * type that socket2 takes.
 */
package com.lansavel.smartee.models;

import java.util.ArrayList;

/**
 * One socket in a get_state reply: its name, its state "on"/"off" and its timers.
 */
public class socket {
    private String name;
    private String state;
    private ArrayList<schedule> schedule;

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public ArrayList<schedule> getSchedule() {
        return schedule;
    }
}

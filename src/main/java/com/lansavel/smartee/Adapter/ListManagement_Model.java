/*
 * Holds one device row's data for ListManagement_Adapter. Its fields are package-private, so the
 * adapter reads isOn, isAdmin and isConnected directly, while name, token and user count go
 * through getters.
 */
package com.lansavel.smartee.Adapter;

public class ListManagement_Model {

    int id;
    String name;
    String device_token;
    int user_count;
    boolean  isConnected ;
    boolean  isOn ;
    boolean  isAdmin ;


    /**
     * The argument named connected sets isConnected. Argument order: id, name, token, user count,
     * then the three flags.
     */
    public ListManagement_Model(int id,String name, String device_token, int user_count, boolean connected, boolean isOn,boolean isAdmin) {
        this.id = id;
        this.name = name;
        this.device_token = device_token;
        this.user_count = user_count;
        this.isConnected = connected;
        this.isOn = isOn;
        this.isAdmin = isAdmin;
    }

    public String getName() {
        return name;
    }

    public String getDevice_token() {
        return device_token;
    }

    public int getId() {
        return id;
    }

    public int getUser_count() {
        return user_count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    /**
     * Called after a confirmed toggle so that a rebind tints the power icon to match.
     */
    public void setOn(boolean on) {
        isOn = on;
    }

    public void setUser_count(int user_count) {
        this.user_count = user_count;
    }
}

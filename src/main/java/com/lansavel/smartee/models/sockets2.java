/*
 * Uses the same four-slot layout as sockets but with socket2 entries, and is the type that params
 * carries. Each slot is a separate field with its own getter and setter, and any slot left unset
 * reads back as null.
 */
package com.lansavel.smartee.models;

public class sockets2 {
    private socket2 socket1;
    private socket2 socket2;
    private socket2 socket3;
    private socket2 socket4;

    public socket2 getSocket1() {
        return socket1;
    }

    public void setSocket1(socket2 socket1) {
        this.socket1 = socket1;
    }

    public socket2 getSocket2() {
        return socket2;
    }

    public void setSocket2(socket2 socket2) {
        this.socket2 = socket2;
    }

    public socket2 getSocket3() {
        return socket3;
    }

    public void setSocket3(socket2 socket3) {
        this.socket3 = socket3;
    }

    public socket2 getSocket4() {
        return socket4;
    }

    public void setSocket4(socket2 socket4) {
        this.socket4 = socket4;
    }
}

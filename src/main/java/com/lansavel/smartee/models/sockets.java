/*
 * Holds four independent socket slots, socket1 to socket4, as a plain bean with one getter and one
 * setter per slot. Nothing limits or validates the slots; each is null until set, and any slot may
 * be left empty.
 */
package com.lansavel.smartee.models;

public class sockets {
    private socket socket1;
    private socket socket2;
    private socket socket3;
    private socket socket4;

    public socket getSocket1() {
        return socket1;
    }

    public void setSocket1(socket socket1) {
        this.socket1 = socket1;
    }

    public socket getSocket2() {
        return socket2;
    }

    public void setSocket2(socket socket2) {
        this.socket2 = socket2;
    }

    public socket getSocket3() {
        return socket3;
    }

    public void setSocket3(socket socket3) {
        this.socket3 = socket3;
    }

    public socket getSocket4() {
        return socket4;
    }

    public void setSocket4(socket socket4) {
        this.socket4 = socket4;
    }
}

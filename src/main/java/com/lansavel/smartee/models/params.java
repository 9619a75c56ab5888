/*
 * Wraps one sockets2 value, which holds four socket2 entries; the field is null until set.
 */
package com.lansavel.smartee.models;

public class params {
    private sockets2 sockets;

    public sockets2 getSockets() {
        return sockets;
    }

    public void setSockets(sockets2 sockets) {
        this.sockets = sockets;
    }

}

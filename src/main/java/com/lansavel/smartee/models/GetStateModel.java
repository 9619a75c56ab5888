/*
 * SocketActivity reads this class through Retrofit's Gson converter, so each field name must match
 * its key in the reply. A renamed field stays at its default.
 */
package com.lansavel.smartee.models;

/**
 * Reply of get_state (and of connect_modem): a status and the device's type and sockets.
 */
public class GetStateModel {
    private int status;
    private Result result;

    public int getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        /**
         * How many sockets the device has: 1, 2 or 4.
         */
        private int type;
        private sockets sockets;

        public int getType() {
            return type;
        }

        public sockets getSockets() {
            return sockets;
        }
    }
}

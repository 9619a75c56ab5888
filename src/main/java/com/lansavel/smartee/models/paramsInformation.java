/*
 * Describes a device's hotspot credentials, its name and the names of its four sockets as a tree
 * of plain getter and setter beans. The outer class holds the hotspot SSID, password and name plus
 * a sockets object; sockets holds four socket slots, and each socket holds only a name. Every
 * field is null until set, so readers must check each level.
 */
package com.lansavel.smartee.models;

public class paramsInformation {
    private String hotspot_ssid;
    private String hotspot_pass;
    private String name;
    /**
     * This type resolves to the nested static class below, not to the top-level sockets class in
     * the same package, because a member class shadows it inside this file.
     */
    private sockets sockets;

    public String getHotspot_ssid() {
        return hotspot_ssid;
    }

    public void setHotspot_ssid(String hotspot_ssid) {
        this.hotspot_ssid = hotspot_ssid;
    }

    public String getHotspot_pass() {
        return hotspot_pass;
    }

    public void setHotspot_pass(String hotspot_pass) {
        this.hotspot_pass = hotspot_pass;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public sockets getSockets() {
        return sockets;
    }

    public void setSockets(sockets sockets) {
        this.sockets = sockets;
    }

    public static class sockets {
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

    public static class socket {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}

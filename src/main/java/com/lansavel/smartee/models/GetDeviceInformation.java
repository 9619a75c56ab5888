package com.lansavel.smartee.models;

/**
 * Reply of get_information and change_information: the device's hotspot, MAC, firmware, type and
 * socket names.
 */
public class GetDeviceInformation {
    private result result;

    public result getResult() {
        return result;
    }

    public static class result {
        private String hotspot_ssid;
        private String hotspot_pass;
        private String mac;
        private String firmware_version;
        private int type;
        private paramsInformation.sockets sockets;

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

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getFirmware_version() {
            return firmware_version;
        }

        public void setFirmware_version(String firmware_version) {
            this.firmware_version = firmware_version;
        }

        public int getType() {
            return type;
        }

        public paramsInformation.sockets getSockets() {
            return sockets;
        }

        public void setSockets(paramsInformation.sockets sockets) {
            this.sockets = sockets;
        }
    }
}

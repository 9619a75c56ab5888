/*
 * Wraps the device's information reply in a single result object. Its class adds MAC, firmware
 * version and type to the names that paramsInformation carries.
 */
package com.lansavel.smartee.models;

/**
 * Reply of get_information and change_information: the device's hotspot and socket names (as
 * paramsInformation holds them), its MAC, firmware and type.
 */
public class GetDeviceInformation {
    private result result;

    public result getResult() {
        return result;
    }

    public static class result extends paramsInformation {
        private String mac;
        private String firmware_version;
        /**
         * type has no setter, unlike mac and firmware_version, so code can only read it.
         */
        private int type;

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
    }
}

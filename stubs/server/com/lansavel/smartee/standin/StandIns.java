// Starts the two stand-ins (CloudServer for the cloud, DeviceServer for the smart socket) on the
// loopback ports that the system properties smartee.server and smartee.device name.
package com.lansavel.smartee.standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;

import okhttp3.mockwebserver.MockWebServer;

public final class StandIns {

    public final CloudServer cloud = new CloudServer();
    public final DeviceServer device = new DeviceServer();
    private final MockWebServer cloudServer = new MockWebServer();
    private final MockWebServer deviceServer = new MockWebServer();

    public static StandIns start() throws IOException {
        StandIns standIns = new StandIns();
        standIns.cloudServer.setDispatcher(standIns.cloud);
        standIns.deviceServer.setDispatcher(standIns.device);
        standIns.cloudServer.start(InetAddress.getLoopbackAddress(), port("smartee.server"));
        standIns.deviceServer.start(InetAddress.getLoopbackAddress(), port("smartee.device"));
        return standIns;
    }

    private static int port(String property) {
        return URI.create(System.getProperty(property)).getPort();
    }

    public void stop() throws IOException {
        cloudServer.shutdown();
        deviceServer.shutdown();
    }
}

// Starts the app's stand-ins alone: the backend (stubs/server) on 127.0.0.1:3020, the MQTT broker on
// 127.0.0.1:1883 and the water-quality detection device, then waits until the process is stopped.
package stubs.device;

import stubs.server.Server;

public final class Main {
    public static void main(String[] args) throws InterruptedException {
        Server server = Server.start(3020);
        System.out.println("server: http://127.0.0.1:" + server.port() + "/api/ (test login 13800000000 / 123456)");
        Broker.start();
        System.out.println("broker: tcp://127.0.0.1:1883 (user " + Broker.USER + ")");
        Device.start("tcp://127.0.0.1:1883");
        System.out.println("device: on topic " + Device.TOPIC);
        Thread.currentThread().join();
    }
}

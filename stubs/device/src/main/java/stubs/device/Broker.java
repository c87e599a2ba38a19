// Stand-in MQTT broker for the app (the code's mqtt.example:1883): Moquette in-process on 127.0.0.1,
// in memory, accepting only the user name and password that App.kt sends.
package stubs.device;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.PermitAllAuthorizatorPolicy;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

public final class Broker {
    public static final String USER = "YOUR_MQTT_USERNAME", PASSWORD = "YOUR_MQTT_PASSWORD";
    private static Server server;

    private Broker() {
    }

    /** Starts the broker on 127.0.0.1:1883 unless it already runs in this JVM. */
    public static void start() {
        start(1883);
    }

    public static synchronized void start(int port) {
        if (server != null) return;
        if (System.getProperty("log4j.configuration") == null) // Moquette logs through log4j: keep it quiet
            System.setProperty("log4j.configuration", "stubs/device/log4j.properties");
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("persistence_enabled", "false");
        p.setProperty("allow_anonymous", "false");
        p.setProperty("telemetry_enabled", "false");
        Server s = new Server();
        try {
            s.startServer(new MemoryConfig(p), List.of(), null,
                    (clientId, user, password) -> USER.equals(user) && password != null
                            && PASSWORD.equals(new String(password, StandardCharsets.UTF_8)),
                    new PermitAllAuthorizatorPolicy());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) server.stopServer();
        server = null;
    }
}

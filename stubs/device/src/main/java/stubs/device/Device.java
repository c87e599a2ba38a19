// Stand-in for the water-quality detection device: an MQTT client on the device topic. It answers
// {"type":"start_on"} with {"type":"content","message":{...,"waterData":{...}}} built from its own
// simulated sensors, every few seconds, until {"type":"start_off"}. Other messages (its own replies
// included) are ignored.
package stubs.device;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import org.eclipse.paho.client.mqttv3.*;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Sends a reading 0.5 s after start_on and then every PERIOD seconds on the topic it subscribes
 * to, until start_off or stop. Each of the eight values takes a random step of at most a fifth of
 * its spread and is held within base ± spread, so pH (7.2 ± 0.3) moves by up to 0.06 and stays
 * between 6.9 and 7.5. The battery drops 0.1 per reading down to 20. One instance per JVM is kept
 * in a static field that stop clears.
 */
public final class Device implements MqttCallbackExtended {
    public static final String TOPIC = "device/sj/0100/0001/0001/0002";
    /** Seconds between readings while measuring. */
    public static final int PERIOD = 5;
    private static Device running;

    private final MqttClient client;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-device");
        t.setDaemon(true);
        return t;
    });
    private final Random random = new Random();
    // simulated sensor state: PH, ZS, COD, NH4, ORP, cond, temp, doVal
    private final double[] base = {7.2, 12, 18, 0.6, 210, 350, 24, 6.8}, spread = {0.3, 3, 4, 0.2, 20, 30, 1.5, 0.8};
    private final double[] value = base.clone();
    private double battery = 98.0;
    private ScheduledFuture<?> measuring;

    /** Connects to the broker (e.g. tcp://127.0.0.1:1883) and listens; one device per JVM. */
    public static synchronized Device start(String serverUri) {
        if (running == null) {
            try {
                running = new Device(serverUri);
            } catch (MqttException e) {
                throw new IllegalStateException("device could not connect to " + serverUri, e);
            }
        }
        return running;
    }

    private Device(String serverUri) throws MqttException {
        client = new MqttClient(serverUri, "water-quality-device-0002", new MemoryPersistence());
        client.setCallback(this);
        MqttConnectOptions o = new MqttConnectOptions();
        o.setUserName(Broker.USER);
        o.setPassword(Broker.PASSWORD.toCharArray());
        o.setAutomaticReconnect(true);
        o.setCleanSession(true);
        client.connect(o);
        client.subscribe(TOPIC, 0);
    }

    public synchronized boolean isMeasuring() {
        return measuring != null;
    }

    public void stop() throws MqttException {
        synchronized (Device.class) {
            if (running == this) running = null;
        }
        stopMeasuring();
        timer.shutdownNow();
        if (client.isConnected()) client.disconnect();
        client.close();
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        String type;
        try {
            type = JsonParser.parseString(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject().get("type").getAsString();
        } catch (RuntimeException e) {
            return; // not a command
        }
        if (type.equals("start_on")) startMeasuring();
        else if (type.equals("start_off")) stopMeasuring();
    }

    private synchronized void startMeasuring() {
        if (measuring == null) measuring = timer.scheduleAtFixedRate(this::publishReading, 500, PERIOD * 1000L, TimeUnit.MILLISECONDS);
    }

    private synchronized void stopMeasuring() {
        if (measuring != null) measuring.cancel(false);
        measuring = null;
    }

    private void publishReading() {
        try {
            client.publish(TOPIC, reading().toString().getBytes(StandardCharsets.UTF_8), 0, false);
        } catch (MqttException e) {
            System.err.println("device: publish failed: " + e);
        }
    }

    /** One measurement: each sensor drifts a little around its base value. */
    synchronized JsonObject reading() {
        String[] names = {"PH", "ZS", "COD", "NH4", "ORP", "cond", "temp", "doVal"};
        JsonObject water = new JsonObject();
        for (int i = 0; i < names.length; i++) {
            value[i] += (random.nextDouble() - 0.5) * spread[i] * 0.4;
            value[i] = Math.max(base[i] - spread[i], Math.min(base[i] + spread[i], value[i]));
            water.addProperty(names[i], Math.round(value[i] * 100) / 100.0);
        }
        battery = Math.max(20, battery - 0.1);
        JsonObject m = new JsonObject();
        m.addProperty("SN", 2);
        m.addProperty("CSQ", 20 + random.nextInt(10));
        m.addProperty("lat", 27.842);
        m.addProperty("lng", 113.128);
        m.addProperty("period", (double) PERIOD);
        m.addProperty("uptime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        m.addProperty("quanity", (int) Math.round(battery));
        m.addProperty("Battery", Math.round(battery * 10) / 10.0);
        m.addProperty("version", 102);
        m.addProperty("deviceID", 1010002L);
        m.add("waterData", water);
        JsonObject out = new JsonObject();
        out.addProperty("type", "content");
        out.add("message", m);
        return out;
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        if (reconnect) try {
            client.subscribe(TOPIC, 0);
        } catch (MqttException e) {
            System.err.println("device: resubscribe failed: " + e);
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}

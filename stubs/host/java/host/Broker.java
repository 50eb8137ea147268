/*
 * Stand-in for the IoT cloud's MQTT broker: Moquette in-process on loopback. It prints every
 * message a client publishes, and publishes as the cloud on request.
 */
package host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

public class Broker {
    /** A message a client published: topic, payload. */
    public static class Message {
        public final String topic;
        public final String payload;

        Message(String topic, String payload) {
            this.topic = topic;
            this.payload = payload;
        }
    }

    public final Server server = new Server();
    public final BlockingQueue<Message> published = new LinkedBlockingQueue<>();
    /** Client id of each connect, in order. */
    public final BlockingQueue<String> connects = new LinkedBlockingQueue<>();
    /** Topic filters clients subscribed to, in order. */
    public final BlockingQueue<String> subscribed = new LinkedBlockingQueue<>();
    /** The QoS last requested for each topic filter. */
    public final Map<String, Integer> qos = new ConcurrentHashMap<>();

    public Broker start(int port) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        server.startServer(new MemoryConfig(properties), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "printer";
            }

            @Override
            public void onConnect(InterceptConnectMessage message) {
                System.out.println("[mqtt] " + message.getClientID() + " connected");
                connects.add(message.getClientID());
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage message) {
                System.out.println("[mqtt] " + message.getClientID() + " subscribed " + message.getTopicFilter());
                qos.put(message.getTopicFilter(), message.getRequestedQos().value());
                subscribed.add(message.getTopicFilter());
            }

            @Override
            public void onPublish(InterceptPublishMessage message) {
                String payload = message.getPayload().toString(StandardCharsets.UTF_8);
                if (!"cloud".equals(message.getClientID())) {
                    System.out.println("[mqtt] " + message.getClientID() + " published " + message.getTopicName() + " " + payload);
                    published.add(new Message(message.getTopicName(), payload));
                }
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }
        }));
        return this;
    }

    /** The cloud publishes a message on a topic. */
    public void publish(String topic, String payload) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.AT_MOST_ONCE)
                .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8)).build(), "cloud");
    }

    public void stop() {
        server.stopServer();
    }
}

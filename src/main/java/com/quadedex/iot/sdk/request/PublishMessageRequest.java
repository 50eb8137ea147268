/*
 * Request to publish a text message to a topic, with an optional quality-of-service level.
 */
package com.quadedex.iot.sdk.request;

/**
 * 发布消息请求, qos 为空时使用连接配置的 qos
 */
public class PublishMessageRequest {

    private String topic;

    private String message;

    /**
     * Boxed so that null can mark the level as unset, unlike the primitive int qos of the
     * connection configuration.
     */
    private Integer qos;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getQos() {
        return qos;
    }

    public void setQos(Integer qos) {
        this.qos = qos;
    }
}

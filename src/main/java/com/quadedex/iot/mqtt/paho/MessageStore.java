package com.quadedex.iot.mqtt.paho;

import java.util.Iterator;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Package-private store for arrived messages. All entries are grouped by clientHandle.
 */
interface MessageStore {

    /**
     * Stores details of a message arriving from the server.
     * @param clientHandle identifier for the client which received the message
     * @param topic topic the message was received on
     * @param message message
     * @return an identifier for the message, which is passed to discardArrived() once the message has been deleted
     */
    String storeArrived(String clientHandle, String topic, MqttMessage message);


    /**
     * Enumerates through all the arrived messages for the given client.
     * @param clientHandle client identifier
     * @return enumeration for arrived messages
     */
    Iterator<StoredMessage> getAllArrivedMessages(String clientHandle);

    /**
     * delete details of an arrived message - this is called once a message has been notified to the application sucessfully via the callback
     * @param clientHandle
     * @param id
     * @return boolean if operate bd success state
     */
    boolean discardArrived(String clientHandle, String id);

    /**
     *delete all received message based on clientHandle
     * @param clientHandle
     */
    void clearArrivedMessages(String clientHandle);

    /**
     * Closes the store.
     */
    void close( );

    /**
     * A read-only view of one stored arrival, as returned by getAllArrivedMessages().
     */
    interface StoredMessage {
        String getClientHandle() ;

        String getMessageId() ;

        String getTopic() ;

        MqttMessage getMessage() ;
    }
}

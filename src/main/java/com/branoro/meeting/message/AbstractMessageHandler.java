/*
 * Base for message handlers: handle only forwards the raw JSON to the subclass's doHandle.
 */
package com.branoro.meeting.message;

public abstract class AbstractMessageHandler<T> {

    public void handle(String json) {
        doHandle(json);
    }

    public abstract void doHandle(String json);
}

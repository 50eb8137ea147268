package com.branoro.meeting.message;

/**
 * appReopen: carries only the type; the app restarts itself.
 */
public class AppReopenMessage extends WebsocketMessage {
}

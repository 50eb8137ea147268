package com.branoro.meeting;

/**
 * Body of the swipe-card request, sent as JSON by ReadCardHandler.
 */
public class SwipeCardReq {
    private String card;
    private String deviceId;

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}

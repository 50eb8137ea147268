/*
 * Carries one decoded card number from the reader service to EventBus subscribers.
 */
package com.syletro.mdreadcard.event;

public class SwipeCardEvent {
    private String cardData;

    public SwipeCardEvent(String cardData) {
        this.cardData = cardData;
    }

    public String getCardData() {
        return cardData;
    }
}

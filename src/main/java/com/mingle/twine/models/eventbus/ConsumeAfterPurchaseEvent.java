package com.mingle.twine.models.eventbus;

/** Asks for a finished purchase to be consumed (consumable) or acknowledged, by its token. */
public class ConsumeAfterPurchaseEvent {
    public String token;
    public boolean isConsumable;

    public ConsumeAfterPurchaseEvent(String token, boolean isConsumable) {
        this.token = token;
        this.isConsumable = isConsumable;
    }
}

package com.mingle.twine.models.eventbus;

/** Posted when the user's discount reward changed. */
public class DiscountRewardEvent {
}

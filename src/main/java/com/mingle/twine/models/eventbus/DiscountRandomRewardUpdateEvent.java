package com.mingle.twine.models.eventbus;

/** Posted when the random discount reward was shown or claimed. */
public class DiscountRandomRewardUpdateEvent {
}

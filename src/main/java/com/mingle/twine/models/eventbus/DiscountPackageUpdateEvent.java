package com.mingle.twine.models.eventbus;

/** Posted when the user's discount package changed. */
public class DiscountPackageUpdateEvent {
}

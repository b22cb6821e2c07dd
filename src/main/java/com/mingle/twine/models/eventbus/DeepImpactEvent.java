package com.mingle.twine.models.eventbus;

/** Posted when the camera fails; the camera screens close on it. */
public class DeepImpactEvent {
}

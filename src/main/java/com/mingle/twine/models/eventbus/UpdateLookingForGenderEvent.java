package com.mingle.twine.models.eventbus;

/** Posted when the looking-for gender was changed and saved. */
public class UpdateLookingForGenderEvent {
}

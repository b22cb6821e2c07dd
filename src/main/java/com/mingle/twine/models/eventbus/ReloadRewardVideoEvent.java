package com.mingle.twine.models.eventbus;

/** Posted when the reward video offers should be reloaded. */
public class ReloadRewardVideoEvent {
}

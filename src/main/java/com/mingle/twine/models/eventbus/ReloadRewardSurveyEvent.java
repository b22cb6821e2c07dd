package com.mingle.twine.models.eventbus;

/** Posted when the reward survey offers should be reloaded. */
public class ReloadRewardSurveyEvent {
}

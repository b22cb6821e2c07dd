package com.mingle.twine.models.eventbus;

/** Posted when all fans were unlocked with credits. */
public class MyFansUnlockedEvent {
}

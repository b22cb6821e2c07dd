package com.mingle.twine.models.eventbus;

/** Asks the main screen to show the Online tab. */
public class OpenWhoOnlineEvent {
}

package com.mingle.twine.models.eventbus;

/** Asks the home tabs to show the Viewed Me tab. */
public class OpenWhoViewedMe {
}

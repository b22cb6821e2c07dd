package com.mingle.twine.models;

/** The user's A/B test assignment; the app reads nothing from it. */
public class ABTest {
}

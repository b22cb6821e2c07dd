package com.mingle.twine.models;

/** The user's A/B test assignment; no first-commit code reads a member of it. */
public class ABTest {
}

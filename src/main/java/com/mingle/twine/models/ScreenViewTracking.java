package com.mingle.twine.models;

/** Screen-view tracking settings of the user; no first-commit code reads a member of it. */
public class ScreenViewTracking {
}

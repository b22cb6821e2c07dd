package com.mingle.twine.models;

/** Screen-view tracking settings of the user; the app reads nothing from them. */
public class ScreenViewTracking {
}

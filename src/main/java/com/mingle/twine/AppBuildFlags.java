package com.mingle.twine;

/** Build switches: debugBuild turns on the debug-only toggles. */
public final class AppBuildFlags {
    public static final boolean debugBuild = false;
}

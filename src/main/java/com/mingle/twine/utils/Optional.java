/*
 * Wraps a value that may be null. A null value counts as absent, and get then returns null, so
 * check isPresent first.
 */
package com.mingle.twine.utils;

/** A value that may be absent. */
public final class Optional<T> {
    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> ofNullable(T value) {
        return new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        return value;
    }
}

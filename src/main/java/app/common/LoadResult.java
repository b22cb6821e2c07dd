package app.common;

/** A loaded value and the error met on the way; either may be null. */
public class LoadResult<A, B> {
    private final A first;
    private final B second;

    public LoadResult(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}

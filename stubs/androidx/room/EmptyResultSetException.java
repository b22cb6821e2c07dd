package androidx.room;

/** Stands in for room-rxjava2's EmptyResultSetException (not served): a Single query found no row. */
public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}

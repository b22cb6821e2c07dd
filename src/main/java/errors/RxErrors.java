package errors;

import app.helpers.ErrorLogger;

/** Where a stream's error that nobody shows ends up. */
public class RxErrors {
    public static void report(Throwable e) {
        ErrorLogger.log(e);
    }
}

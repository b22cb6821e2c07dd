package app.user;

import com.google.gson.Gson;
import com.mingle.twine.models.response.BaseError;

import retrofit2.HttpException;

/** Reads the server's error body ({"code", "message"}) out of a failed call. */
public class ErrorHandler {
    private final Gson gson = new Gson();

    /** Null when the failure carries no server error. */
    public BaseError parseError(Throwable e) {
        if (!(e instanceof HttpException) || ((HttpException) e).response() == null
                || ((HttpException) e).response().errorBody() == null) {
            return null;
        }
        try {
            return gson.fromJson(((HttpException) e).response().errorBody().charStream(), BaseError.class);
        } catch (Exception ignored) {
            return null;
        }
    }

    public String getErrorMessage(Throwable e) {
        return getErrorMessage(e, "");
    }

    public String getErrorMessage(Throwable e, String fallback) {
        BaseError error = parseError(e);
        return error == null || error.getMessage() == null || error.getMessage().isEmpty() ? fallback : error.getMessage();
    }
}

// Stands in for the maker's inbox library (not served): the result of an inbox request.
package com.mingle.inbox.model.eventbus.net;

public class InboxBaseEvent {
    /** "success" or "failed". */
    private String status;
    private Throwable error;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }
}

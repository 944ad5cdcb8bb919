/*
 * Immutable pair of a status code and its reason; the code is kept as text, so callers compare
 * strings rather than numbers.
 */
package com.caldevan.ks.model;

/**
 * A registration result for MainActivity.uiHandler (message 5): the SIP status code and its reason.
 */
public class StatusMessage {
    private final String statusCode;
    private final String message;

    public StatusMessage(String statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}

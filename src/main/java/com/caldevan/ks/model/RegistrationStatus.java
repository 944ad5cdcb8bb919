/*
 * Immutable wrapper around a single message string, passed to the dial pad unchanged.
 */
package com.caldevan.ks.model;

/**
 * A registration result for the dial pad (message 3).
 */
public class RegistrationStatus {
    private final String message;

    public RegistrationStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

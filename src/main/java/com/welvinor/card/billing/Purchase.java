package com.welvinor.card.billing;

/**
 * The outcome of a billing call: a Play billing response code, 0 being success.
 */
public class Purchase {
    private final int response;
    private final String message;

    public Purchase(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "Purchase: " + message + " (response " + response + ")";
    }
}

/*
 * Immutable holder of one error message, read back with getErrorMessage.
 */
package com.talvetro.gamecenter.payment;

public class PaymentError {
    private final String message;

    public PaymentError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}

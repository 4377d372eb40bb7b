package com.talvetro.lib.internal;

/** An error of an API request, as the Transmitter reports it. */
public class ApiError extends ServerError {
    private static final long serialVersionUID = 1L;

    public ApiError() {
    }

    public ApiError(int code, String message) {
        super(code, message);
    }
}

package com.talvetro.lib.internal;

import java.io.Serializable;

/** An error answered by the server (HTTP or JSON code and message) or met on the way to it. */
public class ServerError implements Serializable {
    private static final long serialVersionUID = 1L;

    public int code;
    public String message;

    public ServerError() {
    }

    public ServerError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}

package com.talvetro.lib.auth;

import com.talvetro.lib.internal.LibraryImpl;

/** Keeps the library and the debug flag for the auth package. */
public final class AuthModule {
    static LibraryImpl library;
    static boolean debug;

    private AuthModule() {
    }

    public static void init(LibraryImpl lib, boolean debugMode) {
        library = lib;
        debug = debugMode;
    }
}

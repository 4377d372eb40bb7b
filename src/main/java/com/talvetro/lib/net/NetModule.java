package com.talvetro.lib.net;

import com.talvetro.lib.internal.LibraryImpl;

/** Keeps the library and the debug flag for the net package. */
public final class NetModule {
    static LibraryImpl library;
    static boolean debug;

    private NetModule() {
    }

    public static void init(LibraryImpl lib, boolean debugMode) {
        library = lib;
        debug = debugMode;
    }
}

package com.talvetro.lib.core;

import com.talvetro.lib.internal.LibraryImpl;

/** Keeps the library and the debug flag for the core package. */
public final class CoreModule {
    static LibraryImpl library;
    static boolean debug;

    private CoreModule() {
    }

    public static void init(LibraryImpl lib, boolean debugMode) {
        library = lib;
        debug = debugMode;
    }
}

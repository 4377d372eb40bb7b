/*
 * Holds the SDK's storage root under external storage; init must run before the other methods,
 * which all read root.
 */
package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Where the SDK keeps its files: /.skynet/ on external storage. */
public final class ResourcePaths {
    private static String root;

    private ResourcePaths() {
    }

    public static void init(Context context) {
        root = Environment.getExternalStorageDirectory() + "/.skynet/";
    }

    public static void ensureDirectories() {
        // mkdirs also creates the root folder when it is missing.
        new File(getResourceDir()).mkdirs();
    }

    public static String getRootPath() {
        return root;
    }

    public static String getResourceDir() {
        return root + "res/";
    }
}

/*
 * Loads texts as one Properties from strings.properties and images one by one from images/, and
 * open picks the file's location for both. Every entry point except setResourceDir holds the
 * instance lock. setResourceDir only affects files opened after it is called.
 */
package com.talvetro.gc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** The SDK's images and texts: from the downloaded resource dir when a file is there, else the app's assets (dgc/). */
final class ResourceCache {
    private final Context context;
    private String resourceDir;
    private Properties texts;
    /**
     * Decoded bitmaps keyed by name; only prepare removes them.
     */
    private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    ResourceCache(Context context) {
        this.context = context;
    }

    void setResourceDir(String dir) {
        resourceDir = dir;
    }

    /** Forgets what was loaded, so the next use reads the files again. */
    synchronized void prepare() {
        texts = null;
        bitmaps.clear();
    }

    synchronized void preload() {
        // texts is replaced before loading, so a missing or unreadable file leaves an empty
        // Properties. getText then returns null for every key until prepare clears it.
        texts = new Properties();
        try (InputStream in = open("strings.properties")) {
            // The file is read as UTF-8 through a Reader, rather than as ISO-8859-1, which
            // Properties.load assumes for a raw stream.
            texts.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
        }
    }

    synchronized Drawable getDrawable(String name) {
        Bitmap bitmap = bitmaps.get(name);
        if (bitmap == null) {
            try (InputStream in = open("images/" + name)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
            }
            // An absent or undecodable image returns null and is not cached, so the next call
            // tries it again.
            if (bitmap == null)
                return null;
            bitmaps.put(name, bitmap);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    synchronized String getText(String key) {
        if (texts == null)
            preload();
        return texts.getProperty(key);
    }

    private InputStream open(String path) throws IOException {
        // With resourceDir "/sdcard/x", the path images/a.png resolves to /sdcard/x/images/a.png
        // if that is a regular file, else to the asset dgc/images/a.png. A missing asset throws
        // IOException.
        File file = resourceDir == null ? null : new File(resourceDir, path);
        if (file != null && file.isFile())
            return new FileInputStream(file);
        return context.getAssets().open("dgc/" + path);
    }
}

package com.talvetro.gamecenter.util;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public final class SerializationUtil {
    private SerializationUtil() {
    }

    /** The object read from the stream, or null when it cannot be read. Closes the stream. */
    public static Object readObject(InputStream in) {
        try (ObjectInputStream ois = new ObjectInputStream(in)) {
            return ois.readObject();
        } catch (Exception e) {
            LogUtil.warn("SerializationUtil", "read failed: " + e);
            return null;
        }
    }

    /** Writes the object and closes the stream. */
    public static void writeObject(OutputStream out, Object object) {
        try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
            oos.writeObject(object);
        } catch (Exception e) {
            LogUtil.warn("SerializationUtil", "write failed: " + e);
        }
    }
}

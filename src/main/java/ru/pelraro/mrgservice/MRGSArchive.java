/*
 * Uses Java object serialization. archive writes one object graph into a byte array and unarchive
 * reads it back, and both log and return null on failure. Everything reachable from the object
 * must be Serializable, or writing fails and archive gives null.
 */
package ru.pelraro.mrgservice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns an object, such as an MRGSMap, into bytes for storage and back.
 */
public final class MRGSArchive {
    public static byte[] archive(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            MRGSLog.error("MRGSArchive cannot archive: " + e);
            return null;
        }
        // The bytes are read only after try-with-resources has closed the stream, because closing
        // flushes the buffered bytes into the array.
        return bytes.toByteArray();
    }

    /**
     * Null or unreadable bytes give null.
     */
    public static Object unarchive(byte[] data) {
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            MRGSLog.error("MRGSArchive cannot unarchive: " + e);
            return null;
        }
    }
}

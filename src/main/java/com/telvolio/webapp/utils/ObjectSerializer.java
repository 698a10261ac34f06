/*
 * Converts a Serializable object to a single-line Base64 string of its Java serialization bytes
 * and back. The string is meant for SharedPreferences.
 */
package com.telvolio.webapp.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象 <-> 字符串 (Java 序列化后 Base64), 用于存入 SharedPreferences
 */
public class ObjectSerializer {

    public static String serialize(Serializable obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        // Closing flushes the object stream, so toByteArray returns the full serialized form.
        oos.close();
        // NO_WRAP leaves out line breaks, so the result is one unbroken line; deserialize must
        // decode with the same flag.
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    public static Object deserialize(String str) throws IOException {
        // Null and empty strings both give null rather than an exception.
        if (str == null || str.length() == 0) {
            return null;
        }
        // The Base64 decode and the stream header read happen here, outside the try, so bad input
        // fails before readObject.
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
        try {
            return ois.readObject();
        } catch (ClassNotFoundException e) {
            // Wrapped so callers handle a single IOException type for both stream errors and
            // missing classes.
            throw new IOException(e);
        } finally {
            ois.close();
        }
    }
}

// Stand-in for the Telink BLE mesh SDK (not served here): file helpers (objects by Java serialization, text files).
package com.telink.ble.mesh.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public final class FileSystem {

    private FileSystem() {
    }

    /** writes obj into the app's files dir under fileName */
    public static boolean writeAsObject(Context context, String fileName, Object obj) {
        return writeAsObject(context.getFilesDir(), fileName, obj);
    }

    public static boolean writeAsObject(File dir, String fileName, Object obj) {
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, fileName)))) {
            out.writeObject(obj);
            return true;
        } catch (IOException e) {
            MeshLogger.log("writeAsObject: " + e, android.util.Log.WARN);
            return false;
        }
    }

    /** the object in the app's files dir under fileName, or null if absent or unreadable */
    public static Object readAsObject(Context context, String fileName) {
        return readAsObject(context.getFilesDir(), fileName);
    }

    public static Object readAsObject(File dir, String fileName) {
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            MeshLogger.log("readAsObject: " + e, android.util.Log.WARN);
            return null;
        }
    }

    /** writes content (UTF-8) to dir/fileName, creating dir; the file, or null on failure */
    public static File writeString(File dir, String fileName, String content) {
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(content);
            return file;
        } catch (IOException e) {
            MeshLogger.log("writeString: " + e, android.util.Log.WARN);
            return null;
        }
    }
}

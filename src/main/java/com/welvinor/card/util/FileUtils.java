/*
 * Reads and writes whole files as UTF-8 text by path; failures are printed and reported as null or
 * false rather than thrown.
 */
package com.welvinor.card.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    /**
     * Returns null when there is no such file or it cannot be read.
     */
    public static String readFile(String path) {
        File file = new File(path);
        // Folders and missing paths both return null before any read.
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean writeFile(String path, String text) {
        try {
            // Makes missing parent folders first; its result is ignored, and a write that still
            // fails throws and returns false. Existing content is replaced.
            createFile(path);
            Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        // False when the file is missing or could not be deleted; a folder that still holds files
        // is not removed.
        return new File(path).delete();
    }

    /**
     * Creates the file and its missing folders; false when it could not be created.
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            // An existing file counts as success; createNewFile gives false when something else,
            // such as a folder, already holds the path.
            return file.isFile() || file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}

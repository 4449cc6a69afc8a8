/*
 * Loads a Properties file from app-private storage when it exists, or writes an empty one to
 * create it, then reports the outcome through the dispatcher. Getters read the in-memory set and
 * fall back to defaults for absent keys. Setters change only memory until save() rewrites the
 * whole file.
 */
package com.welvinor.card.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Key-value store kept in a private file. Once loaded it posts message 1 with arg1 = id through the
 * dispatcher, preceded by message 3 when the file did not exist before.
 */
public class PrefsStore {
    private final Context context;
    private final String fileName;
    private final int id;
    private final Properties values = new Properties();

    public PrefsStore(Context context, MessageDispatcher dispatcher, String fileName, String key, int id) {
        this.context = context;
        this.fileName = fileName;
        this.id = id;
        File file = context.getFileStreamPath(fileName);
        boolean created = !file.exists();
        if (created) {
            // Creates the file from the empty set, so the next construction takes the load path.
            save();
        } else {
            try (FileInputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (dispatcher != null) {
            if (created) {
                // Both reports are queued on the main looper in call order, so the handler sees 3
                // before 1, and only after this constructor has returned.
                dispatcher.report(3, id, 0);
            }
            dispatcher.report(1, id, 0);
        }
    }

    public int getStoreId() {
        return id;
    }

    public int getInt(String key) {
        // An absent key reads as 0; a stored value that is not a decimal int throws
        // NumberFormatException.
        return Integer.parseInt(values.getProperty(key, "0"));
    }

    public void putInt(String key, int value) {
        values.setProperty(key, String.valueOf(value));
    }

    public long getLong(String key) {
        return Long.parseLong(values.getProperty(key, "0"));
    }

    public void putLong(String key, long value) {
        values.setProperty(key, String.valueOf(value));
    }

    public boolean getBoolean(String key) {
        // An absent key gives false, since only "true", in any letter case, parses as true.
        return Boolean.parseBoolean(values.getProperty(key));
    }

    public void putBoolean(String key, boolean value) {
        values.setProperty(key, String.valueOf(value));
    }

    public void save() {
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            values.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

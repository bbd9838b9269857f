package com.dev.fileread;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Replacement for the download plug-in's file reader (not here): copy puts the reader files
 * shipped under assets/fileread into the app's files folder, show lists what was copied.
 */
public class DownFileReader {
    private static final String DIR = "fileread";

    public static void copy(Context context) {
        try {
            File dir = new File(context.getFilesDir(), DIR);
            dir.mkdirs();
            for (String name : context.getAssets().list(DIR)) {
                try (InputStream in = context.getAssets().open(DIR + "/" + name);
                     OutputStream out = new FileOutputStream(new File(dir, name))) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            Log.e("DownFileReader", "copy failed: " + e);
        }
    }

    /** Shows the copied file of that name, or all of them when the name is null. */
    public static void show(Context context, String name) {
        StringBuilder text = new StringBuilder();
        File[] files = new File(context.getFilesDir(), DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                if (name == null || name.equals(file.getName())) {
                    text.append(file.getName()).append(" (").append(file.length()).append(" bytes)\n");
                }
            }
        }
        new AlertDialog.Builder(context).setTitle("Reader files").setMessage(text.toString().trim())
                .setPositiveButton(android.R.string.ok, null).show();
    }
}

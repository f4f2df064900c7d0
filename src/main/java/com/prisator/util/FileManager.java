/*
 * Reads and writes text or stream data in the app's internal cache directory, its external cache
 * directory, or its bundled assets, with each file addressed by a name relative to the chosen
 * directory. The write methods report success as a boolean and swallow IOException, while the read
 * methods let IOException reach the caller. The remaining helpers check whether a file exists,
 * delete a single file, or delete a directory tree recursively.
 */
package com.prisator.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileManager {
    /**
     * Decodes as UTF-8 and joins lines with no separator, so line breaks in the asset are lost.
     * For example, "a\nb" reads as "ab".
     */
    public static String readFromAsset(Context context, String name) throws IOException {
        StringBuilder buf = new StringBuilder();
        InputStream json = context.getAssets().open(name);
        BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
        String str;

        while ((str = in.readLine()) != null) {
            buf.append(str);
        }

        in.close();

        return buf.toString();
    }

    /**
     * Appends '\n' after every line, including the last one, so the result ends with a newline
     * even if the file does not. FileReader decodes with the platform default charset.
     */
    public static String readFromExternalStorage(Context c, String path) throws IOException {
        File pathFile = c.getExternalCacheDir();
        File file = new File(pathFile, path);
        StringBuilder text = new StringBuilder();
        BufferedReader br = new BufferedReader(new FileReader(file));
        String line;
        while ((line = br.readLine()) != null) {
            text.append(line);
            text.append('\n');
        }
        br.close();
        return text.toString();
    }

    public static String readFromStorage(Context c, String path) throws IOException {
        File pathFile = c.getCacheDir();
        File file = new File(pathFile, path);
        StringBuilder text = new StringBuilder();
        BufferedReader br = new BufferedReader(new FileReader(file));
        String line;
        while ((line = br.readLine()) != null) {
            text.append(line);
            text.append('\n');
        }
        br.close();
        return text.toString();
    }

    /**
     * Returns true only if the file already existed or could be created and the write finished.
     * FileOutputStream without append truncates existing content, and getBytes encodes with the
     * platform default charset.
     */
    public static boolean writeFileToExternalStorage(Context context, String fileName, String data) {
        boolean result = false;

        try {
            File path = context.getExternalCacheDir();
            File file = new File(path, fileName);
            if (file.exists() || file.createNewFile()) {
                FileOutputStream stream = new FileOutputStream(file);
                try {
                    stream.write(data.getBytes());
                } finally {
                    stream.close();
                }
                result = true;
            }
        } catch (IOException e) {
        }
        return result;
    }

    public static boolean writeFileToStorage(Context context, String fileName, String data) {
        boolean result = false;

        try {
            File path = context.getCacheDir();
            File file = new File(path, fileName);
            if (file.exists() || file.createNewFile()) {
                FileOutputStream stream = new FileOutputStream(file);
                try {
                    stream.write(data.getBytes());
                } finally {
                    stream.close();
                }
                result = true;
            }
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. Only the output stream is
     * closed here; the input stream stays the caller's to close.
     */
    public static boolean writeFileToExternalStorage(Context context, String fileName, InputStream inputStream) {
        boolean result = false;

        FileOutputStream stream = null;
        try {
            File path = context.getExternalCacheDir();
            File file = new File(path, fileName);
            if (file.exists() || file.createNewFile()) {
                stream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    stream.write(buffer, 0, length);
                }
                result = true;
            }
        } catch (IOException e) {
        } finally {
            if (stream != null){
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    public static boolean isFileExistsInExternalStorage(Context c, String fileName) {
        File path = c.getExternalCacheDir();
        File file = new File(path, fileName);
        return file.exists();
    }

    public static boolean isFileExistsInStorage(Context c, String fileName) {
        File path = c.getCacheDir();
        File file = new File(path, fileName);
        return file.exists();
    }


    /**
     * Reports true when the file is already absent, so it returns false only when an existing file
     * could not be removed.
     */
    public static boolean deleteFileFromExternalStorage(Context context, String name) {
        File path = context.getExternalCacheDir();
        File file = new File(path, name);
        return !file.exists() || file.delete();
    }

    public static boolean deleteFileFromStorage(Context context, String name) {
        File path = context.getCacheDir();
        File file = new File(path, name);
        return !file.exists() || file.delete();
    }

    /**
     * Works depth-first, emptying each subdirectory before deleting it, because File.delete fails
     * on a non-empty directory. Failures on children are ignored, so the return value reflects
     * only the final delete of path itself. A plain file has null listFiles and is deleted
     * directly; a null path returns false.
     */
    public static boolean deleteDirectory(File path) {
        if (path != null && path.exists()) {
            File[] files = path.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteDirectory(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        }
        return path != null && path.delete();
    }

}

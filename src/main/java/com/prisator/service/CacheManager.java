/*
 * Keeps two separate disk caches. Bitmaps are written as PNG files under the app's files
 * directory, with one subfolder per kind, and each file is named from the width, height and id.
 * Reads through getImage return null once a file is more than a day old. Serializable objects are
 * written by the static helpers into the platform cache directory, and init wipes that directory
 * whenever the stored cache version is below VERSION_CACHE. clearCache removes only the bitmap
 * folder, and deleteAllCache removes only the object directory.
 */
package com.prisator.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prisator.RemotoApplication;
import com.prisator.util.FileManager;
import com.prisator.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public class CacheManager {

    public static final String CACHE_FILE_NAME_WEEK_CHART = "week_chart_";
    public static final String CACHE_FILE_NAME_STATISTICS_WEEKLY = "statistics_weekly_";
    public static final String CACHE_FILE_NAME_ROUTES_LIST = "routes_list";
    public static final String CACHE_PATH = "/RemotoCacheData";
    /**
     * The news folder is appended to the main bitmap folder, so deleting CACHE_PATH also removes
     * news images.
     */
    public static final String NEWS_CACHE_PATH = "/mapsCacheData";
    /**
     * Raising this makes the next init delete every object file written under an older value; a
     * fresh install reads 0, so its cache directory is also wiped once.
     */
    private static final int VERSION_CACHE = 1;
    private static final String SHARED_PREFERENCES_NAME_CACHE = "SHARED_PREFERENCES_NAME_CACHE";
    private static final String SHARED_PREFERENCES_KEY_CACHE_VERSION = "SHARED_PREFERENCES_KEY_CACHE_VERSION";
    /**
     * The arguments are width, height and id in that order; for example 100, 200 and "abc" give
     * "100_200_img_abc".
     */
    private static final String FORMAT_IMAGE = "%1d_%2d_img_%3s";


    public CacheManager() {
    }

    /**
     * Returns null when no file exists for this id, kind and size, when the file is older than a
     * day, or when it cannot be decoded. Width and height must match the values used when caching,
     * because they form part of the file name.
     */
    public Bitmap getImage(String id, boolean isNews, int width, int height) {
        Bitmap image = null;
        String path = getCacheFilePath(id, isNews, width, height);
        image = loadBitmap(path);
        return image;
    }

    public boolean deleteImage(String id, boolean isNews, int width, int height) {
        String path = getCacheFilePath(id, isNews, width, height);
        return deleteBitmap(path);
    }

    /**
     * Stores the image with width and height 0 in the main folder, so it is read back with
     * getImage(id, false, 0, 0).
     */
    public boolean cacheUserVehicleImage(String id, Bitmap image) {
        return cache(id, false, 0, 0, image);
    }

    /**
     * Returns false for a null bitmap without touching disk; an existing file for the same key is
     * overwritten.
     */
    public boolean cache(String id, boolean isNews, int width, int height, Bitmap image) {
        if (image == null)
            return false;
        String path = getCacheFilePath(id, isNews, width, height);
        return saveBitmap(path, image);
    }

    public boolean clearCache() {
        File file = getCachePath();
        // Reports success when the folder is already absent.
        return (file.exists()) ? FileManager.deleteDirectory(file) : true;
    }

    private boolean isCacheExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    private boolean isCacheExpired(String path) {
        File file = new File(path);
        // One day is 86,400,000 ms; each save refreshes lastModified, so caching an image again
        // restarts its day.
        return ((new Date().getTime() - file.lastModified()) > 1000 * 60 * 60 * 24);
    }

    private boolean isCacheAvailable(String path) {
        return ((isCacheExist(path) && !isCacheExpired(path)));
    }

    private String getCacheFilePath(String filePath, boolean isNews, int width, int height) {
        String path = getCachePath().getAbsolutePath();
        if (isNews) {
            // News images go to a subfolder of the main cache folder instead of the folder itself.
            path = getNewsCachePath();
        }
        path = path + "/" + getCacheFileName(filePath, width, height);
        return path;
    }

    @SuppressLint("DefaultLocale")
    private String getCacheFileName(String fileName, int width, int height) {
        return String.format(FORMAT_IMAGE, width, height, fileName);
    }

    private File getCachePath() {
        return new File(RemotoApplication.getContext().getFilesDir().getAbsoluteFile() + CACHE_PATH);
    }

    private String getNewsCachePath() {
        String OUT_PDF = getCachePath().getAbsolutePath();
        OUT_PDF = OUT_PDF + NEWS_CACHE_PATH;
        return OUT_PDF;
    }

    private boolean deleteBitmap(String path) {
        File file = new File(path);
        return file.delete();
    }

    private Bitmap loadBitmap(String path) {
        Bitmap image = null;
        if (isCacheAvailable(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            image = BitmapFactory.decodeFile(path, options);
        }
        return image;
    }

    /**
     * Creates the folders first so the stream can open. Returns the result of compress, or false
     * when the file cannot be opened. The quality value is ignored for PNG, which is lossless.
     */
    private boolean saveBitmap(String path, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            File file = getCachePath();
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(path);
            // Needed for news images, whose subfolder is not created by the check on the main
            // folder above.
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return result;
        } catch (FileNotFoundException ex) {
            Log.e("CacheManager.saveBitmap", ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                }
            }

        }
        return false;
    }

    /**
     * Call at startup before any object is loaded, so files from an older cache version are
     * removed first. The new version is stored after the wipe whether or not the deletion
     * succeeded.
     */
    public static void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_NAME_CACHE, Context.MODE_PRIVATE);
        int savedVersion = sp.getInt(SHARED_PREFERENCES_KEY_CACHE_VERSION, 0);
        if (savedVersion < VERSION_CACHE) {
            deleteAllCache(context);
        }
        sp.edit().putInt(SHARED_PREFERENCES_KEY_CACHE_VERSION, VERSION_CACHE).apply();
    }

    /**
     * Serializes data into a file named cacheName in the cache directory, replacing any earlier
     * file. Returns false on any IOException, including when data, or an object it holds, does not
     * implement Serializable.
     */
    public static <T> boolean saveObject(Context context, String cacheName, T data) {
        File cacheFile = getCacheFile(context, cacheName);

        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(cacheFile));
            oos.writeObject(data);

            return true;

        } catch (IOException e) {
            return false;
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns null when the file is missing, cannot be read or deserialized, or holds an object
     * that is not an instance of clazz. Errors are swallowed, so callers only need to check for
     * null.
     */
    public static <T> T loadObject(Context context, String cacheName, Class<T> clazz) {
        T object = null;
        File cacheFile = getCacheFile(context, cacheName);

        if (cacheFile.exists()) {
            ObjectInputStream ois = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(cacheFile);
                ois = new ObjectInputStream(fis);
                Object lObject = ois.readObject();
                object = clazz.cast(lObject);
            } catch (IOException | ClassNotFoundException e) {
                // pass exception
            } catch (ClassCastException e) {
                //pass exception
            } finally {
                // Closing the object stream also closes the file stream beneath it; the file
                // stream is closed on its own only when the ObjectInputStream constructor failed.
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                    }
                } else if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return object;
    }

    private static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    private static File getCacheFile(Context context, String cacheName) {
        File cacheDir = getCacheDir(context);
        return new File(cacheDir, cacheName);
    }

    public static boolean deleteAllCache(Context context) {
        return FileManager.deleteDirectory(getCacheDir(context));
    }

}

/*
 * Fixes the app cache directory once at class load, creates it if it is missing, and makes new
 * empty files in it by name.
 */
package cn.fenvaro.tools.soundmeter.utils;

import cn.fenvaro.tools.soundmeter.app.MyApplication;

import java.io.File;
import java.io.IOException;

public class CacheFileUtils {
    /**
     * Read when the class first loads: if MyApplication.onCreate has not run yet, the fixed path
     * is used for the rest of the process.
     */
    private static final String cacheDir = MyApplication.getAppContext() != null?
            MyApplication.getAppContext().getCacheDir().getPath():
            "/data/user/0/fenvaro.app.tools.soundmeter.noisedetector/cache";
    private static final String cacheDirWithSeparator = cacheDir + File.separator;

    static {
        File fileCache = new File(cacheDir);
        if (!fileCache.exists()) {
            fileCache.mkdirs();
        }

        File fileCacheSeparator = new File(cacheDirWithSeparator);
        if (!fileCacheSeparator.exists()) {
            fileCacheSeparator.mkdirs();
        }
    }

    /**
     * An existing file with that name is deleted first; if creation fails, the exception is only
     * printed and the File is still returned.
     */
    public static File createCacheFile(String fileName) {
        File file = new File(cacheDirWithSeparator + fileName);
        if (file.exists()) {
            file.delete();
        }

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }
}

/*
 * Static helper with no state. Callers can invoke it on every start, because an existing target
 * file makes it return at once.
 */
package com.galmetra.qmsd.function.service;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 初始化应用数据
 */
public class InitAppDataService {

    /** assets中的省市数据文件，复制到应用私有目录的同名文件 */
    public static final String PROVINCES_CITIES_FILE = "provinces_cities.json";

    /**
     * 复制省市数据到应用私有目录，已复制过则跳过
     */
    public static void copyProvincesAndCities(Context context) {
        File target = new File(context.getFilesDir(), PROVINCES_CITIES_FILE);
        // Only existence is checked, so a newer asset is never copied over an older file.
        if (target.exists()) {
            return;
        }
        // 先写临时文件再改名，中途失败不会留下不完整的数据
        File temp = new File(context.getFilesDir(), PROVINCES_CITIES_FILE + ".tmp");
        // FileOutputStream truncates any temp file left by an earlier failed run.
        // try-with-resources closes both streams before the rename below.
        try (InputStream in = context.getAssets().open(PROVINCES_CITIES_FILE);
             OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partial temp file; the target stays absent, so the next call tries
            // again.
            temp.delete();
            return;
        }
        // Runs only after both streams have been closed.
        temp.renameTo(target);
    }
}

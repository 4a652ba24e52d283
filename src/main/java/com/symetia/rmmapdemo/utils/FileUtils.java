/*
 * Ensures that a directory and its parents exist.
 */
package com.symetia.rmmapdemo.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 建目录及其上级目录, 已存在时不变
     */
    public static boolean createDirs(String path) {
        File dir = new File(path);
        // mkdirs alone returns false for a directory that already exists.
        return dir.isDirectory() || dir.mkdirs();
    }
}

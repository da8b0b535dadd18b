package com.lanrato.riversdk.common.utils;

import java.io.File;

public class FileUtils2 {

    /** Deletes the file, or a folder with all it holds; true when nothing is left at the path. */
    public static boolean deleteFile(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        return delete(new File(filePath));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}

package com.daltavio.cn.bqyy.tool;

import java.io.File;

public class FileUtils {

    /** The text after the name's last dot, or "" when it has none. */
    public static String getFileExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getFileNameWithoutExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}

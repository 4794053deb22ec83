package com.cysaro.host.utils.common;

import java.io.File;

public class FileUtil {

    /**
     * 判断路径上是否有文件
     */
    public static boolean isHaveOfFile(String path) {
        if (CheckUtils.stringIsEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isFile();
    }
}

/*
 * Returns the absolute path of the photo folder under the app's internal files directory, creating
 * the folder first when it is absent.
 */
package com.landera.smartlife.utils;

import com.landera.smartlife.app.MyApplication;

import java.io.File;

/**
 * 文件路径
 */
public class FileUtil {

    /**
     * 拍照图片保存的目录（应用私有目录下的photo），不存在就创建
     */
    public static String initPath() {
        File dir = new File(MyApplication.getmInstance().getFilesDir(), "photo");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}

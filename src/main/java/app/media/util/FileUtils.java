package app.media.util;

import java.io.File;

public class FileUtils {

    /**
     * @return 目录中最近修改的文件名，没有时返回null
     */
    public static String findLatestFile(String dir) {
        File[] files = dir == null ? null : new File(dir).listFiles(File::isFile);
        File latest = null;
        if (files != null) {
            for (File file : files) {
                if (latest == null || file.lastModified() > latest.lastModified()) {
                    latest = file;
                }
            }
        }
        return latest != null ? latest.getName() : null;
    }

    /**
     * @return 目录中的so库文件名，没有时返回null
     */
    public static String findLibName(String dir) {
        File[] files = dir == null ? null : new File(dir).listFiles((d, name) -> name.endsWith(".so"));
        return files != null && files.length > 0 ? files[0].getName() : null;
    }

    public static void loadLibrary(String path) {
        System.load(path);
    }
}

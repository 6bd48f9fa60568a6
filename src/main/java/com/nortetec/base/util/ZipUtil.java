/*
 * Packs a file or a directory tree into a zip archive. zipFolder opens the output stream, and
 * zipFiles then walks the tree recursively. Entry names stay relative to the source's parent
 * folder, so the source's own name becomes the top-level entry.
 */
package com.nortetec.base.util;

import com.baidu.armvm.log.BLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    private static final String TAG = "ZipUtil";

    public static void zipFolder(String srcFolder, String destZipFile) throws Exception {
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(destZipFile));
        File file = new File(srcFolder);
        BLog.d(TAG, "---- " + file.getParent() + "===" + file.getAbsolutePath());
        // Splitting the path at the parent means a source such as /data/logs yields entries named
        // logs/a.txt rather than absolute paths.
        zipFiles(file.getParent() + File.separator, file.getName(), zipOutputStream);
        zipOutputStream.finish();
        zipOutputStream.close();
    }

    private static void zipFiles(String folderString, String fileString,
                                 ZipOutputStream zipOutputSteam) throws Exception {
        BLog.d(TAG, "folderString:" + folderString + "\nfileString:"
                + fileString + "\n==========================");
        if (zipOutputSteam == null) return;
        File file = new File(folderString + fileString);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(fileString);
            FileInputStream inputStream = new FileInputStream(file);
            zipOutputSteam.putNextEntry(zipEntry);
            int len;
            byte[] buffer = new byte[4096];
            while ((len = inputStream.read(buffer)) != -1) {
                zipOutputSteam.write(buffer, 0, len);
            }
            inputStream.close();
            zipOutputSteam.closeEntry();
        } else {
            // Anything that is not a plain file is treated as a directory. Its children get
            // "/"-joined names whatever the platform separator is.
            String fileList[] = file.list();
            //如果没有子文件, 则添加进去即可
            if (fileList.length <= 0) {
                // An empty directory still gets an entry. The trailing separator marks it as a
                // directory inside the archive.
                ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
            }
            //如果有子文件, 遍历子文件
            for (int i = 0; i < fileList.length; i++) {
                // folderString stays fixed through the recursion and only the relative name grows,
                // so nesting depth shows up in the entry names.
                zipFiles(folderString, fileString + "/" + fileList[i], zipOutputSteam);
            }
        }

    }
}

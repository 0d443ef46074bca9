/*
 * Small file helpers. They read a whole file as UTF-8 text, delete a regular file, and copy a raw
 * resource to a device path only when nothing is there yet.
 */
package com.tellano.linjie.util.net;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    /**
     * 读取文本文件，读不到时返回 ""
     */
    public static String ReadTxtFile(String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the length seen now. If the file holds fewer bytes when
            // read, read returns -1 and only the bytes read are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // A missing path or a directory returns false without any delete attempt.
        return file.isFile() && file.delete();
    }

    /**
     * 将内置的raw资源导出到设备；文件已存在时不再导出
     */
    public static void exportAssetToDevice(Context context, int rawId, String filePath) {
        File file = new File(filePath);
        // Any file already at the path, whatever its contents, stops the export.
        if (file.exists()) {
            return;
        }
        file.getParentFile().mkdirs();
        try (InputStream in = context.getResources().openRawResource(rawId);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // The resource is copied in 8 KB chunks; read returns -1 at its end.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // A failed copy is only printed, and the caller gets no error.
            e.printStackTrace();
        }
    }
}

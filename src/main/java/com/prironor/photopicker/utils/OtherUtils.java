package com.prironor.photopicker.utils;

import java.io.FileInputStream;
import java.io.IOException;

public class OtherUtils {

    /**
     * Returns the hex of the file's first four bytes, in lower case: "ffd8ffe0" for a JFIF JPEG,
     * "89504e47" for a PNG. Null when the file can't be read.
     */
    public static String getFileHeader(String path) {
        byte[] head = new byte[4];
        int read;
        try (FileInputStream in = new FileInputStream(path)) {
            read = in.read(head);
        } catch (IOException e) {
            return null;
        }
        if (read <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < read; i++) {
            sb.append(String.format("%02x", head[i] & 0xff));
        }
        return sb.toString();
    }
}

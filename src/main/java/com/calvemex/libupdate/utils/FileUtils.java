/*
 * Renames a file by path, returning File.renameTo's boolean result.
 */
package com.calvemex.libupdate.utils;

import java.io.File;

public class FileUtils {

    public static boolean rename(String from, String to) {
        return new File(from).renameTo(new File(to));
    }
}

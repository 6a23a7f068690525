package de.fraunhofer.ipsi.agilo.common.util;

import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * File utilities.
 */
public class FileHelper {
    private FileHelper() {
        // static only
    }
    /**
     * Creates the directory and its parents if they do not exist yet.
     * 
     * @return whether the directory exists afterwards
     */
    public static boolean createDirectoryIfNecessary(String directory) throws IOException {
        File dir = new File(directory);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.isDirectory();
    }
    /**
     * Creates the directory a file is to be written to.
     * 
     * @return whether the directory exists afterwards
     */
    public static boolean createParentDirectoryIfNecessary(String file) throws IOException {
        File parent = new File(file).getAbsoluteFile().getParentFile();
        return createDirectoryIfNecessary(parent.getPath());
    }
    /**
     * @param fileOrURL a file path or a file: URL
     * @return the absolute path of the directory the file is in
     */
    public static String getDirectoryFromFileOrURL(String fileOrURL) {
        File file;
        if (fileOrURL.startsWith("file:")) {
            URI uri = URI.create(fileOrURL);
            // file:relative/path is an opaque URI
            file = uri.isOpaque() ? new File(uri.getSchemeSpecificPart()) : new File(uri);
        } else {
            file = new File(fileOrURL);
        }
        return file.getAbsoluteFile().getParent();
    }
}

package com.galtenex.saml.amutil.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    private FileUtil() {
    }

    /**
     * A file opened for reading; the caller closes its stream.
     */
    public static class LoadedFile {
        public final InputStream stream;

        LoadedFile(InputStream stream) {
            this.stream = stream;
        }
    }

    /**
     * Opens fileName. A relative name is resolved against baseDir, or against the working
     * directory when baseDir is null.
     *
     * @throws IOException when the file cannot be opened
     */
    public static LoadedFile getFileInputStream(String fileName, File baseDir) throws IOException {
        File file = new File(fileName);
        if (baseDir != null && !file.isAbsolute())
            file = new File(baseDir, fileName);
        return new LoadedFile(new FileInputStream(file));
    }
}

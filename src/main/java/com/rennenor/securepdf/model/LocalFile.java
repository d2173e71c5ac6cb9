/*
 * Pairs a File with an integer size, exposed only through two getters.
 */
package com.rennenor.securepdf.model;

import java.io.File;

public class LocalFile {
    private File file;
    private int size;

    public File getFile() {
        return file;
    }

    public int getSize() {
        return size;
    }
}

/*
 * Holds one entry of the local listing: the File itself, its selection state, a size already
 * formatted as text, and a modification time.
 */
package com.free.oasis.flash_fxp;

import java.io.File;

/**
 *
 * LocalFileStruct, one entry of the local listing. modifyDate is in milliseconds.
 */
public class LocalFileStruct {

    public File fileName;
    public boolean isDirectory;
    public boolean isSelected;
    public String fileSize;
    public long modifyDate;

    public LocalFileStruct(File fileName, boolean isDirectory, boolean isSelected, String fileSize, long modifyDate) {
        this.fileName = fileName;
        this.isDirectory = isDirectory;
        this.isSelected = isSelected;
        this.fileSize = fileSize;
        this.modifyDate = modifyDate;
    }

    /**
     * Takes the time from fileName.lastModified(), which gives 0 for a missing or unreadable file,
     * and fails on a null fileName.
     */
    public LocalFileStruct(File fileName, boolean isDirectory, boolean isSelected, String fileSize) {
        this(fileName, isDirectory, isSelected, fileSize, fileName.lastModified());
    }
}

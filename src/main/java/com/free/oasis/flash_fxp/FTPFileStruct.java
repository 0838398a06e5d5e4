/*
 * Plain holder for one entry of the remote listing, with public mutable fields that callers read
 * and write directly; isSelected carries the checkbox state of the row that shows the entry.
 */
package com.free.oasis.flash_fxp;

/**
 *
 * FTPFileStruct, one entry of the remote listing.
 */
public class FTPFileStruct {

    public String fileName;
    public boolean isDirectory;
    public boolean isSelected;
    public int fileSize;
    public String modifyDate;

    public FTPFileStruct(String fileName, boolean isDirectory, boolean isSelected, int fileSize, String modifyDate) {
        this.fileName = fileName;
        this.isDirectory = isDirectory;
        this.isSelected = isSelected;
        this.fileSize = fileSize;
        this.modifyDate = modifyDate;
    }

    public FTPFileStruct(String fileName, boolean isDirectory, boolean isSelected, int fileSize) {
        // Delegates with a null modifyDate, so code reading that field has to allow for null.
        this(fileName, isDirectory, isSelected, fileSize, null);
    }
}

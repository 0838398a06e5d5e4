package com.free.oasis.storage;

import android.content.Context;
import android.os.Environment;

import com.free.oasis.storage.helpers.SizeUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 *
 * Storage, reads folders and files of the device storage.
 */
public class Storage {

    public Storage(Context context) {
    }

    /**
     * @return path of the external storage root
     */
    public String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * @return sub folders of path
     */
    public ArrayList<File> getDirectories(String path) {
        ArrayList<File> dirs = new ArrayList<>();
        for (File file : getFiles(path))
            if (file.isDirectory()) dirs.add(file);
        return dirs;
    }

    /**
     * @return every entry of path, empty when it cannot be read
     */
    public ArrayList<File> getFiles(String path) {
        File[] files = new File(path).listFiles();
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }

    public String getReadableSize(File file) {
        return SizeUnit.readableSizeUnit(file.length());
    }
}

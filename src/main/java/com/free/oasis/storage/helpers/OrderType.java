package com.free.oasis.storage.helpers;

import java.io.File;
import java.util.Comparator;

/**
 *
 * OrderType, the orders a folder listing can be sorted in.
 */
public enum OrderType {

    NAME;

    public Comparator<File> getComparator() {
        return new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        };
    }
}

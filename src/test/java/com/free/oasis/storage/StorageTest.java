/*
 * Checks Storage listings on a temporary folder and SizeUnit's readable sizes. A listing with one
 * folder and one file gives both from getFiles and only the folder from getDirectories. A path
 * that does not exist gives an empty list.
 */
package com.free.oasis.storage;

import com.free.oasis.storage.helpers.SizeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules that the listings rest on. */
public class StorageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listingsAreEmptyNotNullWhereAFolderCannotBeRead() throws Exception {
        Storage storage = new Storage(null);
        File dir = tmp.newFolder("dir");
        tmp.newFile("file");
        assertEquals(2, storage.getFiles(tmp.getRoot().getPath()).size());
        assertEquals(1, storage.getDirectories(tmp.getRoot().getPath()).size());
        assertEquals(dir, storage.getDirectories(tmp.getRoot().getPath()).get(0));
        assertTrue(storage.getFiles(new File(tmp.getRoot(), "missing").getPath()).isEmpty());
    }

    @Test
    public void sizesReadInTheLargestUnitReached() {
        assertEquals("0 B", SizeUnit.readableSizeUnit(0));
        // 1023 is below 1024, so it stays in bytes.
        assertEquals("1023 B", SizeUnit.readableSizeUnit(1023));
        // 1536 = 1.5 × 1024.
        assertEquals("1.5 KB", SizeUnit.readableSizeUnit(1536));
        // 2L << 20 = 2,097,152 bytes, exactly 2 × 1024 × 1024.
        assertEquals("2.0 MB", SizeUnit.readableSizeUnit(2L << 20));
    }
}

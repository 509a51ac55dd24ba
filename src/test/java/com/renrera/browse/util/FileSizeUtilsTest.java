/*
 * Checks that FileSizeUtils.getTotalSize adds up the files below every given folder, nested ones
 * included, and formats the total with a unit. file() makes a file of exact length with
 * RandomAccessFile.setLength, creating its parent folders first.
 */
package com.renrera.browse.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;

public class FileSizeUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void file(String path, long size) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.setLength(size);
        out.close();
    }

    @Test
    public void sumsFilesBelowAllFoldersWithAUnit() throws Exception {
        String a = new File(folder.getRoot(), "a").getPath();
        String b = new File(folder.getRoot(), "b").getPath();
        // Neither folder exists yet, and the total is "0B".
        assertEquals("0B", FileSizeUtils.getTotalSize(new String[]{a, b}));
        file("a/x", 1000);
        assertEquals("1000B", FileSizeUtils.getTotalSize(new String[]{a, b}));
        file("b/deep/y", 536);
        // 1000 bytes stays in bytes because it is under 1024; adding 536 gives 1536 = 1.5 × 1024,
        // shown as "1.50KB".
        assertEquals("1.50KB", FileSizeUtils.getTotalSize(new String[]{a, b}));
        file("b/z", 3 * 1024 * 1024);
        // 1536 + 3145728 = 3147264 bytes, about 3.0015 MB, which is shown with two decimals as
        // "3.00MB".
        assertEquals("3.00MB", FileSizeUtils.getTotalSize(new String[]{a, b}));
    }
}

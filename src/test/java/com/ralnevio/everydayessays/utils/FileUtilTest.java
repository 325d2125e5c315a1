/*
 * Plain JUnit checks of FileUtil. They cover size formatting in steps of 1024 with two decimals
 * and B, K, M, G suffixes (zero alone gives 0KB), plus recursive measuring and deleting inside a
 * TemporaryFolder.
 */
package com.ralnevio.everydayessays.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FileUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sizesAreWrittenInBinaryUnits() {
        assertEquals("0KB", FileUtil.formetFileSize(0));
        assertEquals("512.00B", FileUtil.formetFileSize(512));
        // 1536 / 1024 = 1.5 gives 1.50K. 1048576 is 1024², and 2147483648 is 2 × 1024³.
        assertEquals("1.50K", FileUtil.formetFileSize(1536));
        assertEquals("1.00M", FileUtil.formetFileSize(1048576));
        assertEquals("2.00G", FileUtil.formetFileSize(2147483648L));
    }

    @Test
    public void aDirectoryIsMeasuredAndItsFilesDeletedDownTheTree() throws IOException {
        File dir = folder.newFolder("img");
        write(new File(dir, "a"), 1000);
        File sub = new File(dir, "sub");
        sub.mkdir();
        write(new File(sub, "b"), 536);
        // Files in subfolders count too: 1000 + 536 = 1536.
        assertEquals(1536, FileUtil.getFileSize(dir));
        assertEquals("1.50K", FileUtil.getFileSizeString(dir));

        // deleteDirectory removes the files under dir, including those inside sub, but leaves dir
        // itself. deleteFolder on a path that does not exist returns false.
        assertTrue(FileUtil.deleteDirectory(dir));
        assertTrue(dir.isDirectory());
        assertEquals(0, FileUtil.getFileSize(dir));
        assertFalse(new File(sub, "b").exists());
        assertFalse(FileUtil.deleteFolder(new File(dir, "gone")));
    }

    private static void write(File f, int bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
    }
}

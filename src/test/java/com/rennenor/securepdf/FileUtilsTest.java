/*
 * Calls FileUtils static helpers on real files under the external storage root. The checks cover
 * picking a free output name against both the disk and the stored jobs, splitting names at the
 * last dot, the size-format thresholds, extracting a zip while rejecting paths that escape the
 * target, and the recursive PDF scans split by whether a password is needed. sized and zip build
 * the fixture files.
 */
package com.rennenor.securepdf;

import com.rennenor.securepdf.database.SecureDatabaseHelper;
import com.rennenor.securepdf.model.DocumentInfo;
import com.rennenor.securepdf.utility.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest extends TestSupport {
    private final File root = new File(Constants.externalStorageRoot);

    @Test
    public void uniqueFileSkipsTakenThenStoredNames() throws Exception {
        // The source a.PDF already exists in the app folder and a(1).pdf is claimed by a stored
        // job, so the expected name is a(2).pdf, with a lower-case extension.
        File taken = sized("SecurePDF/a.PDF", 0);
        SecureDatabaseHelper db = new SecureDatabaseHelper(RuntimeEnvironment.getApplication());
        DocumentInfo stored = new DocumentInfo();
        stored.setTaskId(Constants.appFolder + "a(1).pdf");
        db.insert(stored);
        assertEquals(new File(Constants.appFolder + "a(2).pdf"), FileUtils.uniqueFile(db, taken.getPath()));
    }

    @Test
    public void namesSplitAtTheLastDot() {
        // Each case lists the name, then its extension, then its base name. ".nomedia" gives empty
        // strings for both, so a leading dot still splits. "README" has no dot, so it keeps the
        // whole name and an empty extension.
        for (String[] c : new String[][]{{"r.pdf", "pdf", "r"}, {"a.tar.gz", "gz", "a.tar"}, {".nomedia", "", ""}, {"README", "", "README"}}) {
            assertEquals(c[1], FileUtils.getFileExtension(new File(c[0])));
            assertEquals(c[2], FileUtils.getFileNameWithoutExtension(new File(c[0])));
        }
    }

    @Test
    public void formatFileSizeThresholds() throws Exception {
        // 1024 bytes still reads as Bytes. 1536 is 1.5 × 1024, so it reads 1.5KB. 3 << 20 is 3 ×
        // 1048576, so it reads 3MB with no decimals.
        assertEquals("1024Bytes", FileUtils.formatFileSize(sized("b", 1024)));
        assertEquals("1.5KB", FileUtils.formatFileSize(sized("k", 1536)));
        assertEquals("3MB", FileUtils.formatFileSize(sized("m", 3 << 20)));
        // A directory is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> FileUtils.formatFileSize(root));
    }

    @Test
    public void unzipIntoRenamesTheEntryAndRejectsEscapes() throws Exception {
        File out = new File(root, "out.pdf"), zip = zip("in/job.zip", "x.pdf");
        // The entry x.pdf is written under the name of out, not under its own name, and the zip
        // file is deleted afterwards.
        assertTrue(FileUtils.unzipInto(zip, zip.getParentFile(), out));
        assertArrayEquals("data".getBytes(), Files.readAllBytes(out.toPath()));
        assertFalse(zip.exists());

        // "../escaped.pdf" would resolve outside evil/, so unzipInto returns false and writes
        // nothing there.
        File evil = zip("evil/e.zip", "../escaped.pdf");
        assertFalse(FileUtils.unzipInto(evil, evil.getParentFile(), out));
        assertFalse(new File(root, "escaped.pdf").exists());
    }

    @Test
    public void scansSplitPdfsIntoOpenAndLocked() throws Exception {
        File plain = makePdf(new File(root, "a/b/plain.pdf"), null);
        // The upper-case .PDF still matches the extension "pdf".
        File locked = makePdf(new File(root, "a/c/locked.PDF"), "pw");
        // A text file and a zero-length PDF must appear in neither list.
        sized("a/notes.txt", 9);
        sized("a/b/empty.pdf", 0);
        ArrayList<File> open = new ArrayList<>(), corrupt = new ArrayList<>();
        FileUtils.findFilesByExtension(root.getPath(), open, "pdf");
        // The password-protected PDF is the one reported by collectCorruptFiles.
        FileUtils.collectCorruptFiles(root.getPath(), corrupt, "pdf");
        assertEquals(List.of(plain), open);
        assertEquals(List.of(locked), corrupt);
    }

    private File sized(String name, long length) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        // setLength gives the file exactly that many bytes; their contents don't matter to these
        // tests.
        try (RandomAccessFile r = new RandomAccessFile(file, "rw")) {
            r.setLength(length);
        }
        return file;
    }

    private File zip(String name, String entry) throws Exception {
        // sized creates the parent folders; the zip stream then overwrites the empty file.
        File zip = sized(name, 0);
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry(entry));
            // The entry holds "data", which the extraction check compares byte for byte.
            z.write("data".getBytes());
        }
        return zip;
    }
}

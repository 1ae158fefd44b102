/*
 * Checks that Checksum hashes the full byte form of text whose characters take several bytes each,
 * matching an Adler-32 value and an MD5 hex digest computed directly. It also checks that ZipUtil
 * round-trips a nested directory tree and reports an unreadable file by throwing instead of
 * writing a partial archive. Both hashes are taken over the default charset's bytes from
 * getBytes().
 */
package shade.distupgrade.com.glide.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.Adler32;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChecksumAndZipTest {

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    @Test
    public void checksumHashesEveryByteOfMultibyteText() throws Exception {
        // In a multibyte charset such as UTF-8 each of these characters takes more than one byte,
        // so a hash over one byte per character would differ.
        String text = "\u65e5\u672c\u8a9e\u30c6\u30ad\u30b9\u30c8";
        Adler32 adler = new Adler32();
        adler.update(text.getBytes());
        Checksum checksum = new Checksum(text);
        // Checksum.get gives the Adler-32 value as a decimal string.
        assertEquals(String.valueOf(adler.getValue()), checksum.get());
        assertEquals(StringUtil.toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes())),
                checksum.getMD5());
    }

    @Test
    public void unzipMakesTheDirectoriesOfNestedEntries() throws Exception {
        File tree = fTemp.newFolder("tree");
        new File(tree, "d/e").mkdirs();
        for (String name : new String[] { "top.txt", "d/mid.txt", "d/e/deep.txt" })
            Files.write(new File(tree, name).toPath(), name.getBytes());
        File zip = new File(fTemp.getRoot(), "tree.zip");
        new ZipUtil().zip(tree.getPath(), zip);

        File out = fTemp.newFolder("out");
        // unzip is expected to return 3, one for each file written above, and must create the
        // directories d and d/e from the entry paths.
        assertEquals(3, new ZipUtil().unzip(zip, out));
        assertEquals("d/e/deep.txt", new String(Files.readAllBytes(new File(out, "d/e/deep.txt").toPath())));
        assertTrue(new File(out, "d/mid.txt").isFile());

        // A symbolic link to a file that does not exist cannot be read, so zipping the tree again
        // must throw UncheckedIOException.
        Files.createSymbolicLink(new File(tree, "gone.txt").toPath(), new File(tree, "missing").toPath());
        try {
            new ZipUtil().zip(tree.getPath(), new File(fTemp.getRoot(), "partial.zip"));
            fail("an unreadable file left a partial archive unreported");
        } catch (UncheckedIOException expected) {
        }
    }
}

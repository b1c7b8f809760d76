package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TarReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A path too long for the name field (stored with the ustar prefix), an entry that fills its
     * block exactly and an empty entry all come out with their names and sizes.
     */
    @Test
    public void prefixedNamesBlockEdgesAndEmptyEntries() throws Exception {
        String dir = "voice/prompts/english/female/standard/quality/high/version/two/for/navigation";
        String longName = dir + "/turn_left_in_one_hundred_meters.mp3";
        String[] names = {longName, "exact.bin", "empty.txt", "last.txt"};
        int[] sizes = {700, 512, 0, 3};
        new File(tmp.getRoot(), dir).mkdirs();
        for (int i = 0; i < names.length; i++) {
            FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), names[i]));
            out.write(new byte[sizes[i]]);
            out.close();
        }
        Process tar = new ProcessBuilder("tar", "--format=ustar", "-cf", "-", "-C", tmp.getRoot().getPath(),
                names[0], names[1], names[2], names[3]).start();
        byte[] archive = readAll(tar.getInputStream());
        assertEquals(0, tar.waitFor());

        Vector entries = new Vector();
        new TarReader(new ByteArrayInputStream(archive)).read(entries);
        assertEquals(names.length, entries.size());
        for (int i = 0; i < names.length; i++) {
            Payload p = (Payload) entries.elementAt(i);
            assertEquals(names[i], p.name);
            assertEquals(sizes[i], p.data.length);
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

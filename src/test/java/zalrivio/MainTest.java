package zalrivio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // 3x2 pixels, rows of pitch 16: 12 bytes of pixels and 4 of padding
    static final int[] PIXELS = {0xff102030, 0x80405060, 0xff708090, 0xffa0b0c0, 0xffd0e0f0, 0xff010203};

    static byte[] dfif(byte[] magic)
    {
        // 24 header bytes (5 magic, 2 zero, the flag byte, then width, height, bpp and pitch as
        // little-endian ints) plus two rows of pitch 16.
        ByteBuffer b = ByteBuffer.allocate(24 + 2 * 16).order(ByteOrder.LITTLE_ENDIAN);
        b.put(magic).put(new byte[2]).put((byte)1).putInt(3).putInt(2).putInt(5).putInt(16);
        for(int y = 0; y < 2; ++y)
        {
            for(int x = 0; x < 3; ++x)
                b.putInt(PIXELS[y * 3 + x]);
            // The fourth word of each row is padding; its 0xaa bytes must not reach the image.
            b.putInt(0xaaaaaaaa);
        }
        return b.array();
    }

    static String run(String... args) throws Exception
    {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        // Errors go to the same buffer, so an empty result means neither stream was written.
        System.setErr(System.out);
        try
        {
            Main.main(args);
        }
        finally
        {
            // Restored in finally so a throwing main still leaves later tests printing normally.
            System.setOut(out);
            System.setErr(err);
        }
        return printed.toString();
    }

    @Test
    public void convertsToPngBesideTheFile() throws Exception
    {
        File file = folder.newFile("a.dfif");
        Files.write(file.toPath(), dfif("DFIFF".getBytes()));
        String printed = run(file.getPath());
        assertEquals(file.getPath() + ": 3x2 bpp=5 pitch 16 (flag 1)\n"
            + "\t10100000000000000000000000000000\n\n", printed);
        BufferedImage png = ImageIO.read(new File(file.getPath() + ".png"));
        // The 0x80 alpha of the second pixel must survive the PNG round trip.
        assertArrayEquals(PIXELS, png.getRGB(0, 0, 3, 2, null, 0, 3));
    }

    @Test
    public void writesNothingForWrongArgumentsOrFiles() throws Exception
    {
        File notDfif = folder.newFile("b.dfif");
        Files.write(notDfif.toPath(), dfif("DFIFX".getBytes()));
        File tooShort = folder.newFile("c.dfif");
        // 47 bytes end 7 bytes into the second row, before its pixels are complete.
        Files.write(tooShort.toPath(), Arrays.copyOf(dfif("DFIFF".getBytes()), 24 + 23));
        File twice = folder.newFile("d.dfif");
        Files.write(twice.toPath(), dfif("DFIFF".getBytes()));
        assertEquals("", run(notDfif.getPath()) + run(tooShort.getPath()) + run(twice.getPath(), twice.getPath()));
        for(File file : new File[] {notDfif, tooShort, twice})
            assertFalse(new File(file.getPath() + ".png").exists());
    }

    @Test
    public void reportsAFileItCannotRead() throws Exception
    {
        String missing = new File(folder.getRoot(), "e.dfif").getPath();
        // Only the path is checked, not the wording of the message.
        assertTrue(run(missing).contains(missing));
    }
}

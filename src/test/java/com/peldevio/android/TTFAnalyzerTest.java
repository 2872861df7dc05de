/*
 * Checks that TTFAnalyzer reads a font's name from real DejaVu fonts and from small generated
 * fonts, and that it answers null for a text file, a truncated font or a missing path rather than
 * throwing.
 */
package com.peldevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class TTFAnalyzerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final TTFAnalyzer analyzer = new TTFAnalyzer();

    /**
     * Writes the bytes to a fresh file in the rule's temporary folder, which is removed after each
     * test, and returns its path.
     */
    private String file(byte[] content) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), content);
        return file.getPath();
    }

    @Test
    public void namesRealFontsAsTheirMakersDid() {
        assertEquals("DejaVu Sans", analyzer.getTtfFontName(FontFiles.DEJAVU + "DejaVuSans.ttf"));
        assertEquals("DejaVu Serif Bold", analyzer.getTtfFontName(FontFiles.DEJAVU + "DejaVuSerif-Bold.ttf"));
    }

    @Test
    public void readsMacintoshAndWindowsRecordsAndFallsBackToTheFamily() throws Exception {
        assertEquals("Mac Family", analyzer.getTtfFontName(file(FontFiles.nameOnlyFont(1, 1, "Mac Family"))));
        assertEquals("Fünf Ünicode", analyzer.getTtfFontName(file(FontFiles.nameOnlyFont(3, 4, "Fünf Ünicode"))));
        // A font holding only "Regular" with these arguments must yield no name at all.
        assertNull(analyzer.getTtfFontName(file(FontFiles.nameOnlyFont(3, 2, "Regular"))));
    }

    @Test
    public void answersNullForWhatIsNoFont() throws Exception {
        byte[] font = Files.readAllBytes(new File(FontFiles.DEJAVU + "DejaVuSans.ttf").toPath());
        assertNull(analyzer.getTtfFontName(file("not a font at all".getBytes())));
        // The first 200 bytes of a real font make a truncated file, which must also give null.
        assertNull(analyzer.getTtfFontName(file(Arrays.copyOf(font, 200))));
        assertNull(analyzer.getTtfFontName(folder.getRoot() + "/missing.ttf"));
    }
}

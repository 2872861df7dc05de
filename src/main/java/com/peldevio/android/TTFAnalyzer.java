package com.peldevio.android;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Reads a font's name from its file: the table directory of a TrueType or OpenType font leads to its
 * 'name' table, which holds the full name and the family name.
 */
public class TTFAnalyzer {
    private static final int TRUETYPE = 0x00010000;
    private static final int TRUETYPE_APPLE = 0x74727565; // 'true'
    private static final int OPENTYPE_CFF = 0x4F54544F; // 'OTTO'
    private static final int NAME_TABLE = 0x6E616D65; // 'name'

    private static final int PLATFORM_UNICODE = 0;
    private static final int PLATFORM_MACINTOSH = 1;
    private static final int PLATFORM_WINDOWS = 3;

    private static final int NAME_FAMILY = 1;
    private static final int NAME_FULL = 4;

    /**
     * @param path the font file
     * @return the font's full name, else its family name; null where the file is no font or has no name
     */
    public String getTtfFontName(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            int version = file.readInt();
            if (version != TRUETYPE && version != TRUETYPE_APPLE && version != OPENTYPE_CFF) {
                return null;
            }
            int numTables = file.readUnsignedShort();
            file.skipBytes(6); // searchRange, entrySelector, rangeShift

            for (int i = 0; i < numTables; i++) {
                int tag = file.readInt();
                file.skipBytes(4); // checksum
                long offset = file.readInt() & 0xFFFFFFFFL;
                file.skipBytes(4); // length
                if (tag == NAME_TABLE) {
                    return readName(file, offset);
                }
            }
        } catch (IOException e) {
            // unreadable or truncated: no font
        }
        return null;
    }

    private String readName(RandomAccessFile file, long tableOffset) throws IOException {
        file.seek(tableOffset);
        file.skipBytes(2); // format
        int count = file.readUnsignedShort();
        long stringsOffset = tableOffset + file.readUnsignedShort();

        String family = null;
        for (int i = 0; i < count; i++) {
            int platformId = file.readUnsignedShort();
            file.skipBytes(4); // encoding and language
            int nameId = file.readUnsignedShort();
            int length = file.readUnsignedShort();
            int offset = file.readUnsignedShort();

            if ((nameId == NAME_FULL || nameId == NAME_FAMILY) && platformId <= PLATFORM_WINDOWS) {
                long recordEnd = file.getFilePointer();
                byte[] bytes = new byte[length];
                file.seek(stringsOffset + offset);
                file.readFully(bytes);
                file.seek(recordEnd);

                // Macintosh names are single bytes; Unicode and Windows names are UTF-16BE
                Charset charset = Charset.forName(platformId == PLATFORM_MACINTOSH ? "ISO-8859-1" : "UTF-16BE");
                String name = new String(bytes, charset).trim();
                if (name.isEmpty()) {
                    continue;
                }
                if (nameId == NAME_FULL) {
                    return name;
                }
                if (family == null) {
                    family = name;
                }
            }
        }
        return family;
    }
}

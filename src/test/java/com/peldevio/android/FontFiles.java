package com.peldevio.android;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Font files for the tests: the machine's DejaVu fonts, and fonts made of a lone 'name' record. */
final class FontFiles {
    static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";

    private FontFiles() {
    }

    /** A TrueType file whose only table is a 'name' table holding one record. */
    static byte[] nameOnlyFont(int platformId, int nameId, String name) {
        byte[] text = name.getBytes(platformId == 1 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16BE);
        ByteBuffer font = ByteBuffer.allocate(12 + 16 + 18 + text.length);
        font.putInt(0x00010000).putShort((short) 1).putShort((short) 16).putInt(0);
        font.putInt(0x6E616D65).putInt(0).putInt(28).putInt(18 + text.length);
        font.putShort((short) 0).putShort((short) 1).putShort((short) 18);
        font.putShort((short) platformId).putInt(0).putShort((short) nameId).putShort((short) text.length).putShort((short) 0);
        font.put(text);
        return font.array();
    }
}
